/*
 * Exercises the profile screen, phone and email change and the points and credits lists, each
 * reached from the main screen's me tab as a user would reach it, with StubServer behind them.
 * Before each test the server is reset, the device id is pinned to DEVICE and external storage is
 * reported mounted; picture and SMS codes are read back from StubServer by device and by phone
 * number. Changes are checked three ways: on screen, in PublicUtils' stored values and on the
 * server through serverInfo, which fetches and decodes the user's data. Helpers build each started
 * screen from its real intent, feed its result back to the caller and drive the main looper's
 * clock with idle for delays and animations.
 */
package com.coder.kzxt;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.coder.kzxt.activity.ChangeEmailActivity;
import com.coder.kzxt.activity.ChangePhoneNumberActivity;
import com.coder.kzxt.activity.EditInfoActivity;
import com.coder.kzxt.activity.MainBottomTabPagerActivity;
import com.coder.kzxt.activity.MyJiFenActivity;
import com.coder.kzxt.activity.MyXueFenActivity;
import com.coder.kzxt.activity.PersonCentreFragment;
import com.coder.kzxt.activity.TraningInfoActivity;
import com.coder.kzxt.activity.User_Info_Activity;
import com.coder.kzxt.activity.VideoViewPlayingActivity;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshGridView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomListDialog;
import com.coder.kzxt.views.CustomNewDialog;
import com.gk.women.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import stub.server.StubServer;

import static com.coder.kzxt.TestSupport.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile, phone and email change, points and credits, opened from the "me" tab, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Stored as the IMEI in fresh; StubServer keys the picture code to this id, so
     * captchaFor(DEVICE) gives the code the phone screen shows.
     */
    private static final String DEVICE = "profile-test";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Preferences wrapper through which the stored profile, login and device values are read and
     * set.
     */
    private final PublicUtils pu = new PublicUtils(app);
    /**
     * The main screen last built by me(); open and openProfile read the intents it started.
     */
    private Activity main;

    @BeforeClass
    public static void server() {
        StubServer.ensureStarted();
    }

    @Before
    public void fresh() {
        StubServer.reset();
        pu.setImeiNum(DEVICE);
        // Storage is reported mounted so code that checks the storage state before using files
        // goes ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    // ---- jobs ----

    @Test
    public void profileIsLoadedEditedAndSaved() throws Exception {
        TestSupport.signIn("student");
        User_Info_Activity info = openProfile();
        assertEquals("13800000001", text(info, R.id.iv_setting_username_phone_arrow));
        assertEquals("student@example.com", text(info, R.id.iv_setting_username_arrow));
        assertEquals("20240001", text(info, R.id.et_setting_user_stuid_content));
        assertEquals("北京市北京市朝阳区", text(info, R.id.address1));
        assertEquals("每天进步一点点", text(info, R.id.user_signature_content));
        assertTrue(((RadioButton) info.findViewById(R.id.rb_setting_sex_female)).isChecked());

        // Each edit row starts EditInfoActivity for result with a type extra; edit checks the old
        // text, types the new one and hands the result back.
        info.findViewById(R.id.setting_middle_second_firstrow_layout).performClick();
        edit(info, "name", "李小燕", "李燕");
        assertEquals("李燕", text(info, R.id.et_setting_user_nickname_content));
        info.findViewById(R.id.setting_signature_layout).performClick();
        edit(info, "signature", "每天进步一点点", "学无止境");
        assertEquals("学无止境", text(info, R.id.user_signature_content));
        // The sex change only moves the radio button; it reaches the server with the save below.
        info.findViewById(R.id.rb_setting_sex_male).performClick();

        // the address picker: its rows come from the regions, a province brings up its own cities
        until(() -> info.findViewById(R.id.address_layout).hasOnClickListeners());
        // The address row gets its listener once the regions are ready, so clicking earlier would
        // do nothing.
        info.findViewById(R.id.address_layout).performClick();
        // Half a second of looper time lets the picker appear with its city-choosing heading.
        idle(500);
        assertEquals("选择城市", text(info, R.id.tvTitle));
        drag(info.findViewById(R.id.options1), 1); // 广东省
        drag(info.findViewById(R.id.options2), 1); // 深圳市 (Beijing has one city only)
        info.findViewById(R.id.btnSubmit).performClick();
        // The district wheel is left on its first row, so the choice is the second province, its
        // second city and that city's first district.
        assertEquals("广东省深圳市南山区", text(info, R.id.address1));
        // After the picker's dismiss animation its outmost_container is gone from the view tree.
        idle(1000);
        assertNull(info.findViewById(R.id.outmost_container));

        // rightText saves: the screen finishes with result 1 only once the server has answered.
        info.findViewById(R.id.rightText).performClick();
        until(info::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(info).getResultCode());
        JSONObject d = serverInfo();
        assertEquals("李燕", d.getString("nickname"));
        assertEquals("学无止境", d.getString("signature"));
        assertEquals("male", d.getString("sex"));
        // The district id the server now holds is that of the chosen district.
        assertEquals("440305", d.getString("district_id"));
        assertEquals("广东省深圳市南山区", pu.getAddress());
        assertEquals("male", pu.getSex());
        assertEquals("李燕", pu.getUname());
    }

    @Test
    public void emojiSignatureIsRefusedUntilTheUserEditsItAway() throws Exception {
        TestSupport.signIn("student");
        User_Info_Activity info = openProfile();
        info.findViewById(R.id.setting_signature_layout).performClick();
        // The new signature ends in a surrogate pair, an emoji outside the Basic Multilingual
        // Plane, which the save refuses.
        edit(info, "signature", "每天进步一点点", "加油\uD83D\uDE00");
        info.findViewById(R.id.rightText).performClick();
        // Refused before any upload: the screen stays open and the server still holds the old
        // signature.
        assertEquals("个性签名暂不支持表情符号", ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
        assertEquals("每天进步一点点", serverInfo().getString("signature"));
        info.findViewById(R.id.setting_signature_layout).performClick();
        // Editing the emoji away lets the same save go through and reach the server and the stored
        // motto.
        edit(info, "signature", "加油\uD83D\uDE00", "加油");
        info.findViewById(R.id.rightText).performClick();
        until(info::isFinishing);
        assertEquals("加油", serverInfo().getString("signature"));
        assertEquals("加油", pu.getMotto());
    }

    @Test
    public void avatarIsCroppedUploadedAndServedBack() throws Exception {
        TestSupport.signIn("student");
        User_Info_Activity info = openProfile();
        // The photo row opens a CustomListDialog; item 1 is the album.
        info.findViewById(R.id.setting_user_photo_layout).performClick();
        ListView items = ((CustomListDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1); // the album
        IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/9");
        // The picked image URI is fed back as the ACTION_PICK result, and the screen then asks the
        // system crop action for it.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        // The crop output extra names the file the cropped picture must be written to.
        File out = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
        assertEquals(new File(Constants.HEAD_PIC_URL, "yunketang_head.jpg"), out);
        // The crop itself is not run; the test writes a JPEG to that file and then reports the
        // crop as OK, so the screen uploads those bytes.
        byte[] picture = writePicture(out);
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);

        info.findViewById(R.id.leftImage).performClick(); // the back control saves as well
        until(info::isFinishing);
        String face = pu.getUface();
        // The face URL lies under the face upload path for user 1001 with a suffix, and the server
        // must serve back exactly the uploaded bytes.
        assertTrue(face, face.startsWith(Constants.URLHeader + "/Uploads/face/1001_"));
        assertEquals(face, serverInfo().getString("userface"));
        assertArrayEquals(picture, get(face));
    }

    @Test
    public void phoneIsChangedWithPictureAndSmsCodesAndEmailToo() throws Exception {
        TestSupport.signIn("student");
        User_Info_Activity info = openProfile();
        info.findViewById(R.id.setting_middle_three_version_layout).performClick();
        // The phone change is started with request code 2, the same code it returns as its result.
        IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(2, asked.requestCode);
        ChangePhoneNumberActivity phone = Robolectric.buildActivity(ChangePhoneNumberActivity.class, asked.intent).setup().get();
        assertEquals("修改手机号", text(phone, R.id.title));
        // the picture shown is the device's code (the loader may fetch the picture twice: the last one counts)
        until(() -> ((ImageView) phone.findViewById(R.id.img_code_iv)).getDrawable() != null);
        type(phone, R.id.et_changePhoneNumber_getphonenumber, "13800000099");
        // The picture code is read from StubServer for DEVICE, the id set in fresh.
        type(phone, R.id.img_code_et, StubServer.captchaFor(DEVICE));
        TextView getCode = (TextView) phone.findViewById(R.id.tv_changePhoneNumber_getphonenumber_button);
        getCode.performClick();
        // Sending the code is asynchronous; its success is shown in a CustomNewDialog, so the test
        // waits for that dialog.
        until(() -> ShadowDialog.getLatestDialog() instanceof CustomNewDialog);
        assertEquals("验证码已发送到您的手机，请注意查收", text(ShadowDialog.getLatestDialog().findViewById(R.id.message)));
        // While the countdown runs, the button shows the seconds left, is not clickable and the
        // picture-code row is hidden.
        assertTrue(getCode.getText().toString().endsWith("秒后重新获取"));
        assertFalse(getCode.isClickable());
        assertEquals(View.GONE, phone.findViewById(R.id.img_code_ly).getVisibility());
        // Sixty-one seconds of looper time run the countdown out: the button offers a new code and
        // the picture-code row comes back.
        idle(61000);
        assertEquals("重新获取", getCode.getText().toString());
        assertEquals(View.VISIBLE, phone.findViewById(R.id.img_code_ly).getVisibility());

        // smsCodeFor reads the code StubServer issued to the new number.
        type(phone, R.id.et_changePhoneNumber_refer, StubServer.smsCodeFor("13800000099"));
        phone.findViewById(R.id.tv_changePhoneNumbe_referbutton).performClick();
        until(phone::isFinishing);
        assertEquals(2, shadowOf(phone).getResultCode());
        assertEquals("13800000099", pu.getPhone());
        assertEquals("13800000099", serverInfo().getString("mobile"));
        // Result 2 fed back makes the profile redisplay the number from the stored phone.
        shadowOf(info).receiveResult(asked.intent, 2, null);
        assertEquals("13800000099", text(info, R.id.iv_setting_username_phone_arrow));

        info.findViewById(R.id.setting_middle_four_suggest_layout).performClick();
        asked = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(ChangeEmailActivity.class.getName(), asked.intent.getComponent().getClassName());
        ChangeEmailActivity email = Robolectric.buildActivity(ChangeEmailActivity.class, asked.intent).setup().get();
        assertEquals("student@example.com", text(email, R.id.et_email));
        // An address with no at sign is refused locally with an error on the field, and the screen
        // stays open.
        type(email, R.id.et_email, "no-address");
        email.findViewById(R.id.rightText).performClick();
        assertEquals("邮箱格式不正确", ((EditText) email.findViewById(R.id.et_email)).getError().toString());
        type(email, R.id.et_email, "xiaoyan@example.com");
        email.findViewById(R.id.rightText).performClick();
        // A valid address finishes the screen at once, and the profile shows it from the
        // handed-back result.
        assertTrue(email.isFinishing());
        shadowOf(info).receiveResult(asked.intent, shadowOf(email).getResultCode(), null);
        assertEquals("xiaoyan@example.com", text(info, R.id.iv_setting_username_arrow));
    }

    @Test
    public void pointsAndCreditsListTheirCoursesAndOpenThem() throws Exception {
        TestSupport.signIn("student");
        // open clicks a me-tab row and builds the screen that row started for result.
        MyJiFenActivity points = open(R.id.sliding_my_jifen_layout, MyJiFenActivity.class);
        AdapterView<?> grid = grid(points);
        // The two point courses come from the server, so the grid is polled until both are in.
        until(() -> grid.getAdapter().getCount() == 2);
        assertEquals("我的积分", text(points, R.id.title));
        assertEquals("120", text(points, R.id.point));
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("幼儿绘本精读", text(row.findViewById(R.id.boutique_course_name)));
        assertEquals("获得积分：80", text(row.findViewById(R.id.jifen_text)));
        // Only the shape of the selection date, year.month.day, is checked.
        assertTrue(text(row.findViewById(R.id.class_time)).matches("选课时间: \\d{4}\\.\\d{2}\\.\\d{2}"));
        // Row 1 is a training course and opens TraningInfoActivity; row 0 is an online course and
        // opens the player with flag online and its tree id and name.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent i = shadowOf(points).getNextStartedActivity();
        assertEquals(TraningInfoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("104", i.getStringExtra("courseId"));
        assertEquals("0", i.getStringExtra("publicCourse"));
        grid.performItemClick(row, 0, 0);
        i = shadowOf(points).getNextStartedActivity();
        assertEquals(VideoViewPlayingActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("online", i.getStringExtra("flag"));
        assertEquals("101", i.getStringExtra("treeid"));
        assertEquals("幼儿绘本精读", i.getStringExtra("tree_name"));

        MyXueFenActivity credits = open(R.id.sliding_my_xuefen_layout, MyXueFenActivity.class);
        AdapterView<?> list = grid(credits);
        // All five credit courses fit on one page with the default page size.
        until(() -> list.getAdapter().getCount() == 5);
        assertEquals("我的学分", text(credits, R.id.title));
        assertEquals("总学分：", text(credits, R.id.zong));
        assertEquals("4", text(credits, R.id.point));
        // Loading the credits also stores the total in PublicUtils.
        assertEquals("4", pu.getCredit());
        row = list.getAdapter().getView(0, null, list);
        assertEquals("学分：2", text(row.findViewById(R.id.jifen_text))); // the course's credit, not its points
        // a pull-up on the last page (every row in sight) loads nothing and its footer goes away
        TestSupport.pullUp((AbsListView) list);
        PullToRefreshGridView pull = (PullToRefreshGridView) credits.findViewById(R.id.pullToRefreshView);
        // The footer is the pull view's last child; it is hidden once there is nothing more to
        // load.
        assertEquals(View.GONE, pull.getChildAt(pull.getChildCount() - 1).getVisibility());
        // row was inflated before the pull, and its duration line still reads as built.
        assertEquals("时长：90分钟", text(row.findViewById(R.id.class_time)));
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        assertEquals(TraningInfoActivity.class.getName(), shadowOf(credits).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theBackKeySavesBeforeLeavingAndAFailedSaveIsTold() throws Exception {
        TestSupport.signIn("student");
        User_Info_Activity failed = openProfile();
        // BASE_URL is a mutable static that the screens read, so changing it redirects their
        // requests.
        String base = Constants.BASE_URL;
        Constants.BASE_URL = "http://127.0.0.1:1/Mobile/Index/"; // no server there: the upload fails
        try {
            back(failed);
            assertFalse(failed.isFinishing()); // until the save returns
            until(failed::isFinishing);
        } finally {
            // Restored in finally so later tests reach StubServer even if the wait fails.
            Constants.BASE_URL = base;
        }
        // A failed save is still reported with a toast, its progress dialog is dismissed and the
        // screen finishes.
        assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With the server reachable again, a change followed by back is saved before the screen
        // finishes.
        User_Info_Activity info = openProfile();
        info.findViewById(R.id.rb_setting_sex_male).performClick();
        back(info);
        assertFalse(info.isFinishing()); // until the save is in
        until(info::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("male", pu.getSex());
        assertEquals("male", serverInfo().getString("sex"));
    }

    @Test
    public void aLongSignatureIsSavedWholeAgain() throws Exception {
        String whole = "每天进步一点点，学而时习之，不亦说乎，温故而知新，可以为师矣";
        TestSupport.signIn("student");
        User_Info_Activity info = openProfile();
        info.findViewById(R.id.setting_signature_layout).performClick();
        edit(info, "signature", "每天进步一点点", whole);
        info.findViewById(R.id.rightText).performClick();
        until(info::isFinishing);
        // Reopening checks that the displayed signature is not shortened, and a second save with
        // no edits sends it back whole.
        User_Info_Activity again = openProfile();
        assertEquals(whole, text(again, R.id.user_signature_content));
        again.findViewById(R.id.rightText).performClick();
        until(again::isFinishing);
        assertEquals(whole, serverInfo().getString("signature"));
        assertEquals(whole, pu.getMotto());
    }

    @Test
    public void pagesReachTheListsOnTheirOwnThreadAndARetryStartsAfresh() throws Exception {
        TestSupport.signIn("student");
        StubServer.pageSize(2); // 5 credit courses: pages of 2, 2 and 1
        MyXueFenActivity credits = open(R.id.sliding_my_xuefen_layout, MyXueFenActivity.class);
        AdapterView<?> list = grid(credits);
        until(() -> list.getCount() == 2);
        MyJiFenActivity points = open(R.id.sliding_my_jifen_layout, MyJiFenActivity.class);
        AdapterView<?> pointList = grid(points);
        until(() -> pointList.getCount() == 2);
        // HeldTasks lets the test run the background loads one at a time by index, so the view
        // state can be checked before the UI thread sees each page; restore in finally undoes
        // this.
        TestSupport.HeldTasks held = new TestSupport.HeldTasks();
        try {
            TestSupport.pullUp((AbsListView) list);
            held.run(0); // page 2 is in; the list view has not been told yet
            assertEquals(2, list.getAdapter().getCount());
            // The list view catches up with page 2 only after the UI thread runs, giving 2 plus 2
            // rows.
            until(() -> list.getCount() == 4);
            String base = Constants.BASE_URL;
            // Port 1 has no server, so the page 3 request fails.
            Constants.BASE_URL = "http://127.0.0.1:1/Mobile/Index/";
            TestSupport.pullUp((AbsListView) list);
            held.run(1); // page 3 fails
            // Restored before the retry so the retry reaches StubServer.
            Constants.BASE_URL = base;
            until(() -> credits.findViewById(R.id.load_fail_layout).getVisibility() == View.VISIBLE);
            // The retry starts afresh from page 1, so the list drops from 4 rows to the first
            // page's 2.
            credits.findViewById(R.id.load_fail_button).performClick();
            held.run(2);
            idle(0);
            assertEquals(2, list.getCount()); // the first page alone

            ((PullToRefreshBase<?>) points.findViewById(R.id.pullToRefreshView)).doPullRefreshing(true, 0);
            idle(0);
            held.run(3);
            assertEquals(0, pointList.getAdapter().getCount()); // the reloaded rows wait for the UI thread
            until(() -> pointList.getCount() == 2);
        } finally {
            held.restore();
        }
    }

    // ---- rules ----

    @Test
    public void phoneChangeRefusesEmptyFieldsAndWrongCodes() throws Exception {
        TestSupport.signIn("student");
        // Built without an intent and outside the profile, so only the screen's own checks are
        // exercised.
        ChangePhoneNumberActivity a = Robolectric.buildActivity(ChangePhoneNumberActivity.class).setup().get();
        EditText phone = (EditText) a.findViewById(R.id.et_changePhoneNumber_getphonenumber);
        EditText picture = (EditText) a.findViewById(R.id.img_code_et);
        EditText sms = (EditText) a.findViewById(R.id.et_changePhoneNumber_refer);
        View getCode = a.findViewById(R.id.tv_changePhoneNumber_getphonenumber_button);
        View submit = a.findViewById(R.id.tv_changePhoneNumbe_referbutton);
        // Empty fields are reported on their EditText in order: the phone number first, then the
        // picture code for a code request and the SMS code for a submit.
        getCode.performClick();
        assertEquals("请输入新手机号", phone.getError().toString());
        submit.performClick();
        assertEquals("请输入新手机号", phone.getError().toString());
        phone.setText("13800000099");
        getCode.performClick();
        assertEquals("请输入验证码", picture.getError().toString());
        submit.performClick();
        assertEquals("请输入短信验证码", sms.getError().toString());
        until(() -> StubServer.captchaFor(DEVICE) != null);
        // A prefixed x makes the picture code wrong; the server refuses it and the button keeps
        // its plain label instead of counting down.
        picture.setText("x" + StubServer.captchaFor(DEVICE));
        getCode.performClick();
        until(() -> "图片验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("获取验证码", ((TextView) getCode).getText().toString());
        // A wrong SMS code is refused by the server, the screen stays open and the server's mobile
        // is unchanged.
        sms.setText("000000");
        submit.performClick();
        until(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals("13800000001", serverInfo().getString("mobile"));
        // With no active network, submit is refused before any request with the network toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submit.performClick();
        assertEquals("网络不可用，请检查网络连接", ShadowToast.getTextOfLatestToast());
        // The back key finishes with result 2, the same code a successful change returns.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        assertEquals(2, shadowOf(a).getResultCode());
    }

    @Test
    public void profileNeedsALiveLogin() throws Exception {
        // Without a login the profile load fails with the network toast, and the fields stay empty
        // after the load settles.
        User_Info_Activity guest = Robolectric.buildActivity(User_Info_Activity.class).setup().get();
        assertEquals("网络不给力，请稍后再试", ShadowToast.getTextOfLatestToast());
        idle(500);
        assertEquals("", text(guest, R.id.et_setting_user_nickname_content));

        TestSupport.signIn("student");
        loginElsewhere("student"); // the stored login is replaced: code 2004
        User_Info_Activity expired = Robolectric.buildActivity(User_Info_Activity.class).setup().get();
        // The refusal toast appears twice: once after the profile request's label and once on its
        // own; the stored login is cleared as well.
        until(() -> ShadowToast.showedToast("获取个人信息您的账号已在其他设备登录，请重新登录"));
        assertTrue(ShadowToast.showedToast("账号已在其他设备登录，请重新登录"));
        assertEquals("", pu.getIsLogin());
        assertEquals("", text(expired, R.id.address1)); // the refused reply fills in nothing
        assertEquals("", pu.getAddress());
    }

    @Test
    public void emptyAndRefusedListsShowTheirStates() throws Exception {
        // This account's lists are empty: both screens show no_info_layout, and the credits total
        // reads 0 with its label row hidden.
        TestSupport.signIn("newbie");
        MyXueFenActivity credits = Robolectric.buildActivity(MyXueFenActivity.class).setup().get();
        until(() -> credits.findViewById(R.id.no_info_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, credits.findViewById(R.id.zong_point1).getVisibility());
        assertEquals("0", text(credits, R.id.point));
        MyJiFenActivity points = Robolectric.buildActivity(MyJiFenActivity.class).setup().get();
        until(() -> points.findViewById(R.id.no_info_layout).getVisibility() == View.VISIBLE);

        TestSupport.signIn("student");
        loginElsewhere("student");
        // After another device logs in, the points load is refused, shows load_fail_layout and
        // keeps no rows.
        MyJiFenActivity refused = Robolectric.buildActivity(MyJiFenActivity.class).setup().get();
        until(() -> refused.findViewById(R.id.load_fail_layout).getVisibility() == View.VISIBLE);
        assertEquals("账号已在其他设备登录，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(0, grid(refused).getAdapter().getCount());
        // Signing in again before the retry lets the retry load both rows and hide the failure
        // layout.
        TestSupport.signIn("student");
        refused.findViewById(R.id.load_fail_button).performClick();
        until(() -> grid(refused).getAdapter().getCount() == 2);
        assertEquals(View.GONE, refused.findViewById(R.id.load_fail_layout).getVisibility());
    }

    // ---- helpers ----

    /** The main screen's "me" tab. */
    private PersonCentreFragment me() {
        // A fresh main screen is built on every call and kept in main, so the started intents read
        // afterwards come from it.
        main = Robolectric.buildActivity(MainBottomTabPagerActivity.class, new Intent().putExtra("from", "main")).setup().get();
        for (Fragment f : ((MainBottomTabPagerActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonCentreFragment) {
                return (PersonCentreFragment) f;
            }
        }
        throw new AssertionError("no me tab");
    }

    /** The profile as the avatar of the "me" tab opens it, once its fields are loaded. */
    private User_Info_Activity openProfile() throws Exception {
        // The avatar of the me tab starts the profile plainly, not for result.
        me().getView().findViewById(R.id.user_img_picture).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        User_Info_Activity info = Robolectric.buildActivity(User_Info_Activity.class, i).setup().get();
        // The profile counts as loaded once the nickname field shows the account's name from the
        // server.
        until(() -> text(info, R.id.et_setting_user_nickname_content).equals("李小燕"));
        return info;
    }

    /** The screen a row of the "me" tab opens. */
    private <T extends Activity> T open(int row, Class<T> screen) {
        me().getView().findViewById(row).performClick();
        // The me-tab rows start their screens for result; the class is checked before the screen
        // is built.
        IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(screen.getName(), r.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, r.intent).setup().get();
    }

    /** Edits a text in the EditInfoActivity the profile asked for and hands the result back. */
    private void edit(User_Info_Activity info, String type, String old, String text) {
        // The profile started EditInfoActivity for result; type says which field it edits and must
        // match the row clicked.
        IntentForResult r = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(EditInfoActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(type, r.intent.getStringExtra("type"));
        EditInfoActivity e = Robolectric.buildActivity(EditInfoActivity.class, r.intent).setup().get();
        assertEquals(old, text(e, R.id.edit_content));
        type(e, R.id.edit_content, text);
        e.findViewById(R.id.rightText).performClick();
        assertTrue(e.isFinishing());
        shadowOf(info).receiveResult(r.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
    }

    /** Drags a picker wheel up by the given number of rows, slowly (no fling), and lets it settle. */
    private static void drag(View wheel, int rows) {
        // A row is taken as a seventh of the wheel's height, e.g. a 700-pixel wheel gives 100
        // pixels, so one row moves 50 and then 100 pixels up.
        float row = wheel.getHeight() / 7f;
        assertTrue(row > 0);
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        // The events are spread over 1600 ms to keep the speed low so the wheel does not fling
        // past the target row.
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, x, y - row * rows / 2, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_MOVE, x, y - row * rows, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, x, y - row * rows, 0));
        // One second of looper time lets the wheel settle on the row before its value is read.
        idle(1000);
    }

    /** The hardware back key. */
    private static void back(Activity a) {
        // Only the key-down event is sent; the screens handle back in onKeyDown.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static AdapterView<?> grid(Activity a) {
        // The rows are held by the adapter view inside the pull-to-refresh wrapper, not by the
        // wrapper.
        return ((PullToRefreshGridView) a.findViewById(R.id.pullToRefreshView)).getRefreshableView();
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs everything that falls due; 0 runs
        // only what is already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The user's profile as the server now holds it. */
    private JSONObject serverInfo() throws Exception {
        // Fetched synchronously with the stored uid and tokens, so it shows what the server holds,
        // not what the screen shows.
        String reply = new CCM_File_down_up().read_Json_NoThread(Constants.BASE_URL + "getUserInfoAction?mid=" + pu.getUid()
                + "&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret=" + pu.getOauth_token_secret());
        // The reply is decoded with Decrypt_Utils and the same key as the app before parsing; its
        // data object holds the profile fields.
        return new JSONObject(Decrypt_Utils.decode("w2y0z1cx", reply)).getJSONObject("data");
    }

    private static void loginElsewhere(String account) {
        // Logs the same account in under another deviceId, which replaces this device's login on
        // the server.
        assertNotNull(new CCM_File_down_up().read_Json_Post_login(Constants.BASE_URL + "loginAction?deviceId=elsewhere",
                account, "123456", "0"));
    }

    private static byte[] writePicture(File f) throws Exception {
        f.getParentFile().mkdirs();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A blank 40x40 bitmap compressed to JPEG at quality 90; the same bytes are written to the
        // file and returned for comparison.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        FileOutputStream out = new FileOutputStream(f);
        out.write(bytes.toByteArray());
        out.close();
        return bytes.toByteArray();
    }

    private static byte[] get(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies in 4096-byte chunks until read reports the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
