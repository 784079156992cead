/*
 * Callback that receives an Object when something is dismissed.
 */
package com.bigkoo.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
