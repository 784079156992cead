/*
 * Callback that receives the index of a selected item.
 */
package com.bigkoo.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
