package com.coder.kzxt.im;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.coder.kzxt.utils.LogWriter;
import com.coder.kzxt.utils.PublicUtils;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;

/**
 * Logs the stored user (its uid as IM identifier) in to IM and stores the outcome with
 * pu.setIsImLogin. A given loading dialog is shown meanwhile.
 */
public class LoginImAsynTask extends AsyncTask<String, Void, Boolean> {
    private Dialog dialog;
    private PublicUtils pu;

    public LoginImAsynTask(Context context) {
        this(context, null);
    }

    public LoginImAsynTask(Context context, Dialog dialog) {
        this.dialog = dialog;
        pu = new PublicUtils(context);
    }

    @Override
    protected void onPreExecute() {
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        final boolean[] ok = new boolean[1];
        String identifier = pu.getUid() > 0 ? String.valueOf(pu.getUid()) : "";
        TIMManager.getInstance().login(identifier, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                LogWriter.d("IM login failed: " + code + " " + desc);
            }

            @Override
            public void onSuccess() {
                ok[0] = true;
            }
        });
        return ok[0];
    }

    @Override
    protected void onPostExecute(Boolean result) {
        pu.setIsImLogin(result);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
