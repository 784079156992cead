package com.coder.kzxt;

import android.app.Activity;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;

import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupMemberRoleType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the tests and the launcher. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper (its clock stands still) while background tasks work, until cond holds (10 s at most). */
    public static void until(Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Takes back every permission the start asks for (the grants outlive a test). */
    public static void denyPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Answers the activity's pending permission request as a person would: allows or refuses all; returns them. */
    public static String[] answerPermissions(Activity a, boolean allow) {
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertNotNull("no permission request", req);
        Intent dialog = shadowOf(a).peekNextStartedActivity(); // the system's permission dialog
        if (dialog != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(dialog.getAction())) {
            shadowOf(a).getNextStartedActivity();
        }
        int[] results = new int[req.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(a.getApplication()).grantPermissions(req.requestedPermissions);
        }
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
        return req.requestedPermissions;
    }

    /** The IM service hands a text from sender (a teacher: group owner) to the conversation. */
    public static void deliver(TIMConversationType type, String peer, String sender, String text) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        TIMManager.getInstance().deliver(type, peer, sender, TIMGroupMemberRoleType.Owner, msg);
    }

    /** The page at url, which must answer HTTP 200. */
    public static String page(String url) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        try (java.util.Scanner s = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    /** Scrolls to the end of the list, every row in sight, which asks for the next page. */
    public static void pullUp(AbsListView rows) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 20000);
        shadowOf(rows).getOnScrollListener().onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Stands in for Constants.exec until restore(): holds each background task the app starts there until the test
     * runs it, as a slow network would; its result then waits for the main looper.
     */
    public static final class HeldTasks implements Executor {
        private final Executor was = Constants.exec;
        private final List<Runnable> tasks = new ArrayList<>();

        public HeldTasks() {
            Constants.exec = this;
        }

        @Override
        public void execute(Runnable task) {
            tasks.add(task);
        }

        /** Runs the k-th task started (from 0) to its end on a thread of its own. */
        public void run(int k) throws InterruptedException {
            Thread t = new Thread(tasks.get(k));
            t.start();
            t.join();
        }

        public void restore() {
            Constants.exec = was;
        }
    }

    /** Logs account (password 123456) in at the stand-in server, stores it as LoginActivity does; returns the login data. */
    public static JSONObject signIn(String account) throws Exception {
        PublicUtils pu = new PublicUtils(RuntimeEnvironment.getApplication());
        String reply = new CCM_File_down_up().read_Json_Post_login(Constants.BASE_URL + "loginAction?deviceId=" + pu.getImeiNum(),
                account, "123456", "0");
        JSONObject d = new JSONObject(Decrypt_Utils.decode("w2y0z1cx", reply)).getJSONObject("data");
        pu.setUid(d.getInt("uid"));
        pu.setUserType(d.getInt("isTeacher") == 1 ? 2 : 1);
        pu.setOauth_token(d.getString("oauth_token"));
        pu.setOauth_token_secret(d.getString("oauth_token_secret"));
        pu.setBalance(d.getString("cash"));
        pu.setCoin(d.getString("gold"));
        pu.setIsLogin("signed-in");
        return d;
    }
}
