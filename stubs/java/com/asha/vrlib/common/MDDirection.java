// Stand-in for MD360Player4Android's com.asha.vrlib.common.MDDirection (not served).
package com.asha.vrlib.common;

public enum MDDirection {
    HORIZONTAL, VERTICAL
}
