package com.coder.kzxt.views;

import android.app.Dialog;
import android.content.Context;

import com.gk.women.R;

/**
 * The app's loading dialog: a spinner with a short text that back and outside taps cannot close.
 */
public class MyPublicDialog {

    public static Dialog createLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.DialogBlack);
        dialog.setContentView(R.layout.dlg_loading);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
