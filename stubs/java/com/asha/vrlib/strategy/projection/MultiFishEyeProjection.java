// Stand-in for MD360Player4Android's com.asha.vrlib.strategy.projection.MultiFishEyeProjection (not
// served): a fish-eye projection of the given lens radius and direction; nothing is rendered here.
package com.asha.vrlib.strategy.projection;

import com.asha.vrlib.common.MDDirection;

public class MultiFishEyeProjection extends AbsProjectionStrategy {

    public MultiFishEyeProjection(float radius, MDDirection direction) {
    }
}
