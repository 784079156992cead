package com.coder.kzxt.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The player's container layout (the VR screen only declares a field of this type).
 */
public class SelfLayout extends RelativeLayout {

    public SelfLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
