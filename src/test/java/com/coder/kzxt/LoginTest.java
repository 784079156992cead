/*
 * Robolectric tests for LoginActivity against StubServer. Each test opens the login screen with a
 * "from" extra, fills in the fields and consent through submit(), and waits until the screen
 * finishes. It then reads the stored user from PublicUtils, the result code and the next started
 * intent. The "from" value decides the result code and any follow-up screen. Other tests cover
 * failure toasts, input checks, the forced re-login and IM-error dialogs from DialogUtil, and the
 * side links for forgotten passwords, registration and the other login screen. open() drains stale
 * started intents first, so next() sees only the routes of the login just made.
 */
package com.coder.kzxt;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.coder.kzxt.activity.AllClassActivity;
import com.coder.kzxt.activity.Class_Particulars_Activity;
import com.coder.kzxt.activity.CreateCourseAct;
import com.coder.kzxt.activity.LoginActivity;
import com.coder.kzxt.activity.LoginPhoneFirstActivity;
import com.coder.kzxt.activity.MainBottomTabPagerActivity;
import com.coder.kzxt.activity.My_Class_Activity;
import com.coder.kzxt.activity.My_Course_Activity;
import com.coder.kzxt.activity.PersonCentreFragment;
import com.coder.kzxt.activity.RegisterPhoneActivity;
import com.coder.kzxt.activity.RoleFragment;
import com.coder.kzxt.activity.TextView_Link_Activity;
import com.coder.kzxt.activity.User_Info_Activity;
import com.coder.kzxt.activity.YunLoginActivity;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DialogUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.gk.women.R;

import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

import static com.coder.kzxt.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LoginActivity: password login, its routing by "from", its checks, side links and the forced re-login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads and writes the stored user through the application context. It is shared by every
     * check of uid, token, login flag and IM state.
     */
    private final PublicUtils pu = new PublicUtils(app);
    /**
     * Replaced by each open(). submit(), signIn() and next() all act on the latest login screen.
     */
    private LoginActivity login;

    @BeforeClass
    public static void server() {
        StubServer.ensureStarted();
    }

    @Before
    public void fresh() {
        // The server is reset before each test. Stored accounts and tokens do not carry over.
        StubServer.reset();
    }

    @Test
    public void studentLoginFromMeTabStoresTheUserAndTheMeTabShowsIt() throws Exception {
        MainBottomTabPagerActivity host = main();
        PersonCentreFragment me = tab(host, PersonCentreFragment.class);
        me.getView().findViewById(R.id.me_my_loginId).performClick();
        // The me tab starts the login for a result with from "mainActivity", and that intent is
        // opened directly.
        ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        assertEquals("mainActivity", asked.intent.getStringExtra("from"));
        open(asked.intent);
        submit("student", "123456", true);
        until(login::isFinishing);
        // From "mainActivity", the login ends with result code 2 and starts no further screen.
        assertEquals(2, shadowOf(login).getResultCode());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(1001, pu.getUid());
        assertEquals("李小燕", pu.getUname());
        assertEquals(1, pu.getUserType());
        assertEquals("student", pu.getAccount());
        assertEquals("北京市北京市朝阳区", pu.getAddress());
        assertEquals("88.50", pu.getBalance());
        assertEquals("30", pu.getCoin());
        assertEquals("female", pu.getSex());
        assertFalse(pu.getOauth_token().isEmpty());
        assertFalse(pu.getIsLogin().isEmpty());
        // A successful login starts push with the api_key from the app's meta-data.
        assertEquals(PublicUtils.getMetaValue(app, "api_key"), PushManager.getStartedApiKey());
        // The IM login completes asynchronously after the screen closes, so it is awaited
        // separately.
        until(pu::getIsImLogin);

        // Feeding result 2 back to the host makes the me tab show the signed-in name and hide its
        // login area.
        shadowOf(host).receiveResult(asked.intent, 2, null);
        assertEquals("李小燕", ((TextView) me.getView().findViewById(R.id.user_img_name)).getText().toString());
        assertEquals(View.VISIBLE, me.getView().findViewById(R.id.user_img_layout).getVisibility());
        assertEquals(View.GONE, me.getView().findViewById(R.id.user_img_loginregistion).getVisibility());
    }

    @Test
    public void teacherLoginFromHomeTabOpensCourseCreationAndHomeReloadsAsTeacher() throws Exception {
        MainBottomTabPagerActivity host = main();
        RoleFragment home = tab(host, RoleFragment.class);
        // tea_tx is looked up only after it exists, because the header joins the list together
        // with the feed.
        until(() -> home.getView().findViewById(R.id.tea_tx) != null); // the header joins the list with the feed
        home.getView().findViewById(R.id.tea_tx).performClick();
        // Unlike the me tab, the home tab starts the login without asking for a result.
        Intent asked = shadowOf(host).getNextStartedActivity();
        assertEquals("mainfragment_tea", asked.getStringExtra("from"));
        open(asked);
        submit("teacher", "123456", true);
        until(login::isFinishing);
        assertEquals(2, pu.getUserType());
        // A teacher coming from "mainfragment_tea" is sent on to CreateCourseAct, and the home
        // reloads into the teacher's course list.
        next(CreateCourseAct.class);
        until(() -> home.getView().findViewById(R.id.my_tea_course_ly).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.pull_expandable_rfreshview).getVisibility());

        // a student coming the same way is told only teachers create courses
        signIn("mainfragment_tea", "student");
        assertEquals(app.getString(R.string.only_tea_create_course), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginRoutesByFromWithItsResultCode() throws Exception {
        // Each route pairs a result code with a next screen: my_course_activity gives 2 and
        // My_Course_Activity, myclass gives 1 and My_Class_Activity. mainfragment_stu gives
        // RESULT_CANCELED and AllClassActivity, and close_login gives 2 and no screen.
        signIn("my_course_activity", "student");
        assertEquals(2, shadowOf(login).getResultCode());
        next(My_Course_Activity.class);
        signIn("myclass", "student");
        assertEquals(1, shadowOf(login).getResultCode());
        next(My_Class_Activity.class);
        signIn("mainfragment_stu", "student");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        next(AllClassActivity.class);
        signIn("close_login", "student");
        assertEquals(2, shadowOf(login).getResultCode());
        assertNull(shadowOf(login).getNextStartedActivity());

        // The classparticulars route passes classId and myClassState on to
        // Class_Particulars_Activity unchanged.
        open(from("classparticulars").putExtra("classId", "7").putExtra("myClassState", "1"));
        submit("student", "123456", true);
        until(login::isFinishing);
        Intent cls = next(Class_Particulars_Activity.class);
        assertEquals("7", cls.getStringExtra("classId"));
        assertEquals("1", cls.getStringExtra("myClassState"));

        // an account without a full address completes its profile first
        signIn("my_course_activity", "newbie");
        // The result code still follows the route, but User_Info_Activity opens first and receives
        // the original "from". The stored address is the prompt text.
        assertEquals(2, shadowOf(login).getResultCode());
        assertEquals("my_course_activity", next(User_Info_Activity.class).getStringExtra("from"));
        assertEquals("请选择住址", pu.getAddress());
    }

    @Test
    public void wrongPasswordOrUnknownAccountShowsTheServersMessageAndStoresNoUser() throws Exception {
        open(from("mainActivity"));
        submit("student", "654321", true);
        // Failed logins show the server's message as a toast, so the test waits for a toast to
        // appear.
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码错误，请重新输入或找回密码", ShadowToast.getTextOfLatestToast());
        assertTrue(pu.getIsLogin().isEmpty());
        assertEquals(0, pu.getUid());
        assertFalse(login.isFinishing());
        // Cleared so the next wait matches only the toast from the second attempt.
        ShadowToast.reset();
        submit("nobody", "123456", true);
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该账号不存在，请联系管理员开通账号", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pu.getUid());
        assertFalse(login.isFinishing());
    }

    @Test
    public void consentEmptyFieldsAndNoNetworkStopTheLogin() throws Exception {
        // An account stored beforehand is filled into the field when the screen opens, and the
        // clear button is shown.
        pu.setAccount("student");
        open(from("mainActivity"));
        EditText account = (EditText) login.findViewById(R.id.et_login_email);
        EditText password = (EditText) login.findViewById(R.id.et_login_password);
        assertEquals("student", account.getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.delete_login).getVisibility());

        submit("student", "123456", false);
        // Without consent, the test expects a toast and no progress dialog.
        assertEquals("请先阅读并同意用户服务协议和隐私政策", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        CheckBox consent = (CheckBox) login.findViewById(R.id.login_quanxian_rd);
        // Clicking the surrounding row toggles the checkbox, so the checkbox need not be hit
        // exactly.
        login.findViewById(R.id.ll_quanxian).performClick();
        assertTrue(consent.isChecked());
        TextView terms = (TextView) login.findViewById(R.id.login_quanxian_tv);
        Spanned s = (Spanned) terms.getText();
        // Each clickable span in the terms text opens TextView_Link_Activity. The span's text
        // equals the page title wrapped in 《》.
        for (ClickableSpan link : s.getSpans(0, s.length(), ClickableSpan.class)) {
            link.onClick(terms);
            Intent page = next(TextView_Link_Activity.class);
            assertEquals(s.subSequence(s.getSpanStart(link), s.getSpanEnd(link)).toString(),
                    "《" + page.getStringExtra("title") + "》");
        }

        // An empty field is flagged by turning its hint red instead of by a toast.
        int red = app.getResources().getColor(R.color.font_red);
        submit("", "123456", true);
        assertEquals(red, account.getCurrentHintTextColor());
        submit("student", "", true);
        assertEquals(red, password.getCurrentHintTextColor());
        assertNull(ShadowDialog.getLatestDialog());

        // Removing the active network makes the login stop with the net_inAvailable toast, before
        // any dialog and with no user stored.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submit("student", "123456", true);
        assertEquals(app.getString(R.string.net_inAvailable), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, pu.getUid());
    }

    @Test
    public void forcedReLoginClearsTheUserAndItsDialogOpensLoginFromOther() throws Exception {
        // A user is signed in first, so the test can show that restartLogin clears the stored
        // login and uid.
        signIn("close_login", "newbie");
        MainBottomTabPagerActivity host = main();
        DialogUtil.restartLogin(host);
        assertTrue(pu.getIsLogin().isEmpty());
        assertEquals(0, pu.getUid());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The re-login dialog hides its left button, leaving only the action that opens
        // LoginActivity with from "other".
        assertEquals(View.GONE, d.findViewById(R.id.leftTextView).getVisibility());
        d.findViewById(R.id.rightTextView).performClick();
        assertFalse(d.isShowing());
        Intent again = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("other", again.getStringExtra("from"));
        // "other" skips the profile detour even for an account without an address
        open(again);
        submit("newbie", "123456", true);
        until(login::isFinishing);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(1002, pu.getUid());

        // the IM error dialog offers the IM login again
        until(pu::getIsImLogin);
        // showErrDialog resets the IM login flag. Its right button starts the IM login again,
        // which is awaited below.
        DialogUtil.showErrDialog(host);
        assertFalse(pu.getIsImLogin());
        Dialog err = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.init_tencent_im_room),
                ((TextView) err.findViewById(R.id.message)).getText().toString());
        err.findViewById(R.id.rightTextView).performClick();
        until(pu::getIsImLogin);
    }

    @Test
    public void sideLinksOpenTheirScreensAndTheirResultsComeBack() throws Exception {
        open(from("mainActivity"));
        ((EditText) login.findViewById(R.id.et_login_password)).setText("secret");
        login.findViewById(R.id.forget_password).performClick();
        ShadowActivity.IntentForResult forgot = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(LoginPhoneFirstActivity.class.getName(), forgot.intent.getComponent().getClassName());
        // Forgot password is started with request code 1. A plain back press on that screen leaves
        // the login open.
        assertEquals(1, forgot.requestCode);
        Activity screen = Robolectric.buildActivity(LoginPhoneFirstActivity.class, forgot.intent).setup().get();
        screen.onBackPressed();
        shadowOf(login).receiveResult(forgot.intent, shadowOf(screen).getResultCode(), null);
        assertEquals("", ((EditText) login.findViewById(R.id.et_login_password)).getText().toString());
        assertFalse(login.isFinishing());

        login.findViewById(R.id.register).performClick();
        ShadowActivity.IntentForResult reg = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegisterPhoneActivity.class.getName(), reg.intent.getComponent().getClassName());
        // A registration result of 2 closes the login with the same code 2.
        shadowOf(login).receiveResult(reg.intent, 2, null);
        assertTrue(login.isFinishing());
        assertEquals(2, shadowOf(login).getResultCode());

        open(from("mainActivity"));
        login.findViewById(R.id.yun_login).performClick();
        ShadowActivity.IntentForResult yun = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(YunLoginActivity.class.getName(), yun.intent.getComponent().getClassName());
        // The other login screen's result 1 closes this login with result code 1.
        shadowOf(login).receiveResult(yun.intent, 1, null);
        assertTrue(login.isFinishing());
        assertEquals(1, shadowOf(login).getResultCode());
    }

    private MainBottomTabPagerActivity main() {
        // The "from" extra "main" matches the intent HomeTabTest uses to build the main screen.
        return Robolectric.buildActivity(MainBottomTabPagerActivity.class, new Intent().putExtra("from", "main")).setup().get();
    }

    private static <T extends Fragment> T tab(MainBottomTabPagerActivity host, Class<T> type) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // A missing tab fails with the fragment type's name.
        throw new AssertionError(type.getSimpleName());
    }

    private Intent from(String from) {
        // Every login in these tests starts from an explicit LoginActivity intent carrying its
        // route.
        return new Intent(app, LoginActivity.class).putExtra("from", from);
    }

    private void open(Intent i) {
        // The loop has no body. It drains every started intent queued on the application shadow,
        // so next() reads only what this login starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens started before this login are not its routes
        }
        login = Robolectric.buildActivity(LoginActivity.class, i).setup().get();
    }

    private void submit(String account, String password, boolean consent) {
        ((EditText) login.findViewById(R.id.et_login_email)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.login_quanxian_rd)).setChecked(consent);
        // Fields and consent are set before the submit click, so the checks run on exactly these
        // values.
        login.findViewById(R.id.btn_login_submit).performClick();
    }

    private void signIn(String from, String account) throws Exception {
        open(from(from));
        submit(account, "123456", true);
        // Waiting for isFinishing means the login succeeded. A failed login would never finish,
        // and the wait would not end.
        until(login::isFinishing);
    }

    private Intent next(Class<?> screen) {
        Intent i = shadowOf(login).getNextStartedActivity();
        assertNotNull(i);
        // Checks that the next started screen is the expected class and returns its intent so the
        // test can read its extras.
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }
}
