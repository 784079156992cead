// Stand-in for MD360Player4Android's com.asha.vrlib.plugins.hotspot.IMDHotspot (not served): a hotspot
// handed to pick listeners; the app only prints it.
package com.asha.vrlib.plugins.hotspot;

public interface IMDHotspot {
}
