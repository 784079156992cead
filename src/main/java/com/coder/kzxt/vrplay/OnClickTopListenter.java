/*
 * Declares a single callback, setClickNo, that passes an integer to its implementer.
 */
package com.coder.kzxt.vrplay;

public interface OnClickTopListenter {
    public void setClickNo(int no);
}
