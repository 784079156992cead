package com.coder.kzxt.views;

import android.widget.PopupWindow;

/**
 * The class picker popup (the screens only declare a field of this type).
 */
public class SelectClassPopuWindow extends PopupWindow {
}
