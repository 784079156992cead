// Stand-in for MD360Player4Android's com.asha.vrlib.strategy.projection.AbsProjectionStrategy (not
// served): a projection the library would render with; nothing is rendered here.
package com.asha.vrlib.strategy.projection;

public abstract class AbsProjectionStrategy {
}
