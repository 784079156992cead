// Stand-in for MD360Player4Android's com.asha.vrlib.strategy.projection.IMDProjectionFactory (not
// served): makes the projection for a custom projection mode, or null.
package com.asha.vrlib.strategy.projection;

public interface IMDProjectionFactory {
    AbsProjectionStrategy createStrategy(int mode);
}
