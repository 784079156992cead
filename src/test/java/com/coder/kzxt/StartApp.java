/*
 * Runs the app end to end under Robolectric from one JUnit method and prints each screen to
 * standard output. run starts the stub server, builds the welcome activity, clicks through the
 * consent dialog and the permission rounds, and waits through TestSupport polling for the config
 * and the countdown. It then builds the main activity from the intent the welcome screen started.
 * show prints a boxed dump that lines builds by walking the view tree through collect and label,
 * and settle repeats that dump until it stops changing. The main looper is advanced by hand, so
 * the countdown runs in virtual time.
 */
package com.coder.kzxt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coder.kzxt.activity.MainBottomTabPagerActivity;
import com.coder.kzxt.activity.WelcomeActivity;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.PublicUtils;
import com.gk.women.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app launcher (not a test; the default test run skips it):
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the stand-in server and the manifest's launcher activity under Robolectric, answers the privacy dialog and
 * the permission rounds as a person would, prints what each screen shows and follows it to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void run() throws Exception {
        StubServer.ensureStarted();
        System.out.println("\n服务器: " + Constants.URLHeader);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // getLatestDialog returns null when no dialog was created, so the consent click only
        // happens if a dialog exists and is showing.
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            show("启动页 - 隐私提示", consent.getWindow().getDecorView());
            step("点击“同意”");
            consent.findViewById(R.id.rightTextView).performClick();
        }
        // Answers one permission round per pass. If answering does not lead to a new request, the
        // same array object stays the latest, and the check below breaks out instead of looping
        // forever.
        while (shadowOf(welcome).getLastRequestedPermission() != null && !welcome.isFinishing()) {
            String[] asked = shadowOf(welcome).getLastRequestedPermission().requestedPermissions;
            step("系统询问权限 " + names(asked) + "：允许");
            TestSupport.answerPermissions(welcome, true);
            if (shadowOf(welcome).getLastRequestedPermission().requestedPermissions == asked) {
                break;
            }
        }
        final WelcomeActivity w = welcome;
        // The skip view becoming visible, or the activity finishing early, marks the end of the
        // permission phase.
        TestSupport.until(() -> w.findViewById(R.id.goto_app).isShown() || w.isFinishing());
        PublicUtils pu = new PublicUtils(welcome);
        // A non-empty admin phone number saved through PublicUtils is taken as the sign that the
        // server config was fetched and stored.
        TestSupport.until(() -> !pu.getAdminMobile().isEmpty() || w.isFinishing());
        step("已取得并保存服务器配置（管理员电话 " + pu.getAdminMobile() + "）");
        if (!welcome.isFinishing()) {
            show("启动页 - 广告", welcome.getWindow().getDecorView());
            TextView skip = (TextView) welcome.findViewById(R.id.goto_app);
            while (!welcome.isFinishing()) {
                // Each pass advances the virtual clock by one second, so the printed skip text
                // shows the countdown tick by tick until the activity finishes itself.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                step("一秒后: " + (welcome.isFinishing() ? "倒计时结束" : skip.getText()));
            }
        }
        Intent next = shadowOf(welcome).getNextStartedActivity();
        step("打开 " + next.getComponent().getShortClassName());
        // Passing the started intent keeps any extras the welcome screen put on it.
        Activity main = Robolectric.buildActivity(MainBottomTabPagerActivity.class, next).setup().get();
        settle(main);
        show("主界面 - 首页", main.getWindow().getDecorView());
        step("点击底部“我的”");
        main.findViewById(R.id.main_tab_me).performClick();
        settle(main);
        show("主界面 - 我的", main.getWindow().getDecorView());
    }

    /** Lets the screen's tasks finish: runs the main looper until what it shows stays the same for a while. */
    private static void settle(Activity a) throws Exception {
        String last = "";
        int same = 0;
        // Stops after 10 unchanged dumps in a row, about one second of looper time, or after 15
        // seconds of wall time. If the text changes on pass 3, the counter drops to 0 and ten more
        // equal dumps are needed.
        long end = System.currentTimeMillis() + 15000;
        while (same < 10 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            String now = String.join("\n", lines(a.getWindow().getDecorView()));
            same = now.equals(last) ? same + 1 : 0;
            last = now;
            // The real sleep gives background threads time to post their results to the main
            // looper.
            Thread.sleep(50);
        }
    }

    private static void step(String s) {
        System.out.println("-> " + s);
    }

    private static void show(String title, View root) {
        System.out.println("\n┌── " + title);
        for (String line : lines(root)) {
            System.out.println("│ " + line);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("│ (提示: " + toast + ")");
            // Resetting stops the same toast from being printed again under the next screen.
            ShadowToast.reset();
        }
        System.out.println("└──\n");
    }

    private static String names(String[] permissions) {
        List<String> l = new ArrayList<>();
        for (String p : permissions) {
            // Keeps only the part after the last dot, so "android.permission.CAMERA" becomes
            // "CAMERA". With no dot, lastIndexOf returns -1 and the whole name is kept.
            l.add(p.substring(p.lastIndexOf('.') + 1));
        }
        return l.toString();
    }

    /** The visible texts of a view tree, in reading order; a row of texts side by side makes one line. */
    private static List<String> lines(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Hidden or fully off-screen views are skipped together with their whole subtree.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // A view that has its own label is printed alone, and its children are not visited.
        String own = label(v);
        if (own != null) {
            out.add(own);
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            List<String> kids = new ArrayList<>();
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), kids);
            }
            // Only a horizontal LinearLayout with 2 to 5 labelled children is joined into one
            // line. One child, or more than five, is printed one per line.
            boolean row = g instanceof LinearLayout && ((LinearLayout) g).getOrientation() == LinearLayout.HORIZONTAL
                    && kids.size() > 1 && kids.size() <= 5;
            if (row) {
                out.add(String.join("   ", kids));
            } else {
                out.addAll(kids);
            }
        }
    }

    private static String label(View v) {
        // The order of checks matters. EditText and Button are TextViews, and CheckBox is a
        // Button, so each must be tested before its parent type.
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            return "[输入框: " + (e.length() > 0 ? e.getText() : "(" + e.getHint() + ")") + "]";
        }
        if (v instanceof CheckBox) {
            return (((CheckBox) v).isChecked() ? "[√] " : "[ ] ") + ((CheckBox) v).getText();
        }
        if (v instanceof Button) {
            return "[按钮: " + ((Button) v).getText() + "]";
        }
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString().trim();
            // Blank text yields null, so the TextView prints nothing.
            return t.isEmpty() ? null : t.replace('\n', ' ');
        }
        // Only images at least 200 by 100 pixels are reported, which leaves out small icons.
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null && v.getWidth() >= 200 && v.getHeight() >= 100) {
            return "[图片]";
        }
        return null;
    }
}
