/*
 * Argument checks that throw NullPointerException on null and otherwise return the value.
 */
package com.baidu.cloud.videocache;

final class Preconditions {

    private Preconditions() {
    }

    static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
