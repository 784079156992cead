// Stand-in for MD360Player4Android's com.asha.vrlib.model.MDRay (not served): the ray of a touch
// pick; the app only prints it.
package com.asha.vrlib.model;

public class MDRay {
}
