/*
 * Shows blocking, one-button dialogs for two session failures: after clearing stored user info,
 * one sends the user to the login screen if the network is up; after marking IM login false, the
 * other retries the IM login. Each call replaces the static pu with a PublicUtils built from its
 * own context.
 */
package com.coder.kzxt.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.coder.kzxt.activity.LoginActivity;
import com.coder.kzxt.im.LoginImAsynTask;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.kzxt.views.MyPublicDialog;
import com.gk.women.R;

public class DialogUtil {

    public static PublicUtils pu;

    public static void restartLogin(final Context context) {
        pu = new PublicUtils(context);
        // User info is cleared before the dialog appears, so the session is gone even if the
        // button is never tapped.
        pu.clearUserInfo();
        final CustomNewDialog dialog = new CustomNewDialog(context);
        dialog.setMessage("您需要重新登录账号");
        dialog.setButtonOne(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("from", "other");
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.net_inAvailable), Toast.LENGTH_SHORT)
                            .show();
                }
                // Dismissal happens on both branches, so without network the user sees only the
                // toast and this dialog does not return.
                dialog.dismiss();
            }
        });
    }

    public static void showErrDialog(final Context context) {
        pu = new PublicUtils(context);
        pu.setIsImLogin(false);
        // The loading dialog is not shown here; it is passed to the retry task.
        final Dialog lodialog = MyPublicDialog.createLoadingDialog(context);
        final CustomNewDialog dialog = new CustomNewDialog(context);
        dialog.setMessage(context.getResources().getString(R.string.init_tencent_im_room));
        dialog.setButtonOne(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first closes the dialog, so a single tap starts exactly one retry
                // task on Constants.exec.
                dialog.cancel();
                new LoginImAsynTask(context, lodialog).executeOnExecutor(Constants.exec, new String[0]);
            }
        });
        dialog.show();
    }

}
