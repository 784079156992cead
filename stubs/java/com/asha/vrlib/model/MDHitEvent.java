// Stand-in for MD360Player4Android's com.asha.vrlib.model.MDHitEvent (not served): the time of an
// eye-pick hit.
package com.asha.vrlib.model;

public class MDHitEvent {
    private final long timestamp;

    public MDHitEvent(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
