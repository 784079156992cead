/*
 * Drives the app's simple screens under Robolectric and checks their titles, shown lines, extras
 * and the results they hand back, building each screen from the very intent its caller started.
 * StubServer is started once for the class and reset before every test, and some tests sign in
 * through TestSupport first. The helpers chain together: next pops and checks the caller's next
 * started intent, open builds the target activity from it, and title, texts and lines read the
 * title bar and the body under R.id.plain_body, while row waits for a list to fill and inflates
 * one row. Asynchronous loads are awaited with TestSupport.until rather than fixed sleeps.
 */
package com.coder.kzxt;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.coder.kzxt.activity.*;
import com.coder.kzxt.entity.MyCourseBean;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.PublicUtils;
import com.gk.women.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

import static com.coder.kzxt.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The plain screens, each opened from the code that starts it, with the extras and results it deals in. */
@RunWith(RobolectricTestRunner.class)
public class PlainScreensTest {
    /**
     * Robolectric's application context, used to resolve expected string resources and to build
     * PublicUtils for the stored preferences the screens read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        // Runs once for the whole class so every test talks to the same server; per-test state is
        // cleared in fresh instead.
        StubServer.ensureStarted();
    }

    @Before
    public void fresh() {
        // Clears server state before each test so data changed by one test cannot leak into the
        // next.
        StubServer.reset();
    }

    @Test
    public void meMenuOpensItsScreens() throws Exception {
        TestSupport.signIn("student");
        // The main screen is built with from=main, the same extra the advert test expects the
        // advert page to pass on to it.
        Activity main = Robolectric.buildActivity(MainBottomTabPagerActivity.class, new Intent().putExtra("from", "main")).setup().get();
        View me = null;
        // The me tab is found by type among the fragments that setup() attached; if none is a
        // PersonCentreFragment, me stays null and the first findViewById in the loop throws.
        for (Fragment f : ((MainBottomTabPagerActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonCentreFragment) {
                me = f.getView();
            }
        }
        // Each row holds the view id to click in the me tab, the activity it must start and the
        // expected title resource; a 0 title skips the title check, which is used for the
        // agreement link whose title is checked separately below.
        Object[][] rows = {
                {R.id.user_balance, My_Balance_Activity.class, R.string.plain_my_balance},
                {R.id.user_coin, My_Coin_Activity.class, R.string.plain_my_coin},
                {R.id.sliding_my_questions_layout, My_Question_Activity.class, R.string.plain_my_question},
                {R.id.sliding_my_posters_layout, My_Posters_Activity.class, R.string.plain_my_posters},
                {R.id.sliding_my_gambit_layout, MyGambitsActivity.class, R.string.plain_my_gambits},
                {R.id.sliding_my_exam_layout, My_Exam_Activity.class, R.string.plain_my_exam},
                {R.id.sliding_my_practice_layout, My_HomeWork_Activity.class, R.string.plain_my_homework},
                {R.id.sliding_my_collection_layout1, My_Collection_Activity.class, R.string.plain_my_collection},
                {R.id.sliding_my_notification_layout, AlreadySendNotificationActivity.class, R.string.plain_sent_notification},
                {R.id.notification, Notification_Activity.class, R.string.plain_notification},
                {R.id.sliding_my_feedback_layout, SuggestActivity.class, R.string.plain_suggest},
                {R.id.sliding_my_down_layout1, Download_Centre_Activity.class, R.string.plain_download_centre},
                {R.id.sliding_my_set_layout, SettingActivity.class, R.string.plain_setting},
                {R.id.sliding_my_about_layout, AboutusActivity.class, R.string.plain_about},
                {R.id.sliding_my_xieyi_layout, TextView_Link_Activity.class, 0},
        };
        List<Activity> opened = new ArrayList<>();
        for (Object[] row : rows) {
            // open asserts that the click started exactly this class and builds it from that
            // intent, so the screen sees the extras the me tab really put on it.
            me.findViewById((Integer) row[0]).performClick();
            Activity a = open(main, (Class<?>) row[1]);
            if ((Integer) row[2] != 0) {
                assertEquals(app.getString((Integer) row[2]), title(a));
            }
            opened.add(a);
        }
        // Indices follow the rows table: 0 is balance, 1 coin, 4 gambits and 14 the agreement
        // link.
        assertEquals("[余额：88.50]", texts(opened.get(0)).toString());
        assertEquals("[金币：30]", texts(opened.get(1)).toString());
        assertEquals("[]", texts(opened.get(4)).toString()); // the me menu hands an empty userName
        Activity link = opened.get(14);
        assertEquals("隐私政策", title(link));
        // The link screen must load Constants.YISI_XIEYI_HTML into its WebView, read back through
        // the shadow's last loaded URL.
        assertEquals(Constants.YISI_XIEYI_HTML, shadowOf((WebView) link.findViewById(R.id.webview)).getLastLoadedUrl());
        for (Activity a : opened) { // each closes with its back control, handing no result to the me menu
            // leftImage is the back control in each screen's title bar.
            a.findViewById(R.id.leftImage).performClick();
            assertTrue(a.isFinishing());
            // RESULT_CANCELED is what an activity reports when it never called setResult, so this
            // proves no screen hands the me menu a result.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        }
        assertNull(shadowOf(link).getNextStartedActivity()); // not opened from the welcome advert
    }

    @Test
    public void settingsOpenProfileAndNotificationsAfterLoginAndHandItOn() throws Exception {
        // Built with no stored login, so both rows first route to LoginActivity through
        // startActivityForResult.
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        List<TextView> rows = lines(setting);
        // The from extra tells LoginActivity which caller it serves; it is paired by index with
        // the result code below.
        String[] from = {"SettingActivity", "notificatsettingactivity"};
        int[] result = {2, 1}; // what LoginActivity returns to each
        for (int k = 0; k < 2; k++) {
            rows.get(k).performClick();
            IntentForResult r = shadowOf(setting).getNextStartedActivityForResult();
            assertEquals(LoginActivity.class.getName(), r.intent.getComponent().getClassName());
            assertEquals(from[k], r.intent.getStringExtra("from"));
            // Feeding the login result back makes SettingActivity pass the same code on to its own
            // caller, e.g. 2 for the profile row and 1 for the notification row.
            shadowOf(setting).receiveResult(r.intent, result[k], null);
            assertEquals(result[k], shadowOf(setting).getResultCode()); // the me menu refreshes on it
        }
        // Once a login is stored, the same rows open their screens directly instead of
        // LoginActivity.
        new PublicUtils(app).setIsLogin("signed-in");
        rows.get(0).performClick();
        // next only checks the intent; the profile screen itself is not built here.
        next(setting, User_Info_Activity.class);
        rows.get(1).performClick();
        assertEquals(app.getString(R.string.plain_notification_setting), title(open(setting, NotificatSettingActivity.class)));
    }

    @Test
    public void loginSubScreensReturnWhatLoginHandles() throws Exception {
        // The loop asserts that LoginActivity never finishes while its sub screens come and go.
        Activity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("from", "mainActivity")).setup().get();
        EditText password = (EditText) login.findViewById(R.id.et_login_password);
        // Each row holds the button, the sub screen it starts, that screen's title resource and
        // the password text expected once the result is handled.
        Object[][] rows = {
                {R.id.register, RegisterPhoneActivity.class, R.string.login_register, "secret"},
                {R.id.yun_login, YunLoginActivity.class, R.string.login_yun, "secret"},
                {R.id.forget_password, LoginPhoneFirstActivity.class, R.string.login_forget_password, ""},
        };
        for (Object[] row : rows) {
            // Refilled on every pass so a clear done by one row cannot make a later row's check
            // pass by accident.
            password.setText("secret");
            login.findViewById((Integer) row[0]).performClick();
            IntentForResult r = shadowOf(login).getNextStartedActivityForResult();
            // All three sub screens are started with request code 1, so LoginActivity has to tell
            // them apart by the result they return.
            assertEquals(1, r.requestCode);
            Activity a = Robolectric.buildActivity((Class<? extends Activity>) row[1], r.intent).setup().get();
            assertEquals(app.getString((Integer) row[2]), title(a));
            a.onBackPressed();
            assertTrue(a.isFinishing());
            // The code and intent the sub screen left after back are handed to LoginActivity
            // unchanged, as the framework would.
            shadowOf(login).receiveResult(r.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            assertEquals(row[3], password.getText().toString()); // only the way back from a password reset clears it
            assertFalse(login.isFinishing());
        }
    }

    @Test
    public void loginRoutesOpenTheirScreens() throws Exception {
        // The stored tip is what CreateCourseAct shows as its only line in the teacher row.
        new PublicUtils(app).setCreateCourseExoectTip("创建课程请登录电脑端操作"); // as WelcomeActivity stores it
        // Each row holds the from route, the account to log in with, the screen the login must go
        // on to and its shown lines; e.g. classparticulars with classId 501 and myClassState 1
        // lands on the class details showing that number and the joined state.
        Object[][] rows = {
                {"mainfragment_stu", "student", AllClassActivity.class, "[]"},
                {"mainfragment_tea", "teacher", CreateCourseAct.class, "[创建课程请登录电脑端操作]"},
                {"classparticulars", "student", Class_Particulars_Activity.class, "[班级编号：501, 已加入此班]"},
                {"mainfragment_chat", "student", ChatListHistoryActivity.class, "[暂无消息]"},
        };
        for (Object[] row : rows) {
            // classId and myClassState are put on every route, though only the class-details route
            // shows them.
            Intent i = new Intent().putExtra("from", (String) row[0]).putExtra("classId", "501").putExtra("myClassState", "1");
            final Activity login = Robolectric.buildActivity(LoginActivity.class, i).setup().get();
            ((EditText) login.findViewById(R.id.et_login_email)).setText((String) row[1]);
            ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
            ((CheckBox) login.findViewById(R.id.login_quanxian_rd)).setChecked(true);
            // Login runs asynchronously against StubServer; until polls until LoginActivity
            // finishes, after which its next started intent is the route's target.
            login.findViewById(R.id.btn_login_submit).performClick();
            until(login::isFinishing);
            Activity a = open(login, (Class<?>) row[2]);
            assertEquals(row[3], texts(a).toString());
            // Only the chat list is checked for a result code after back.
            a.onBackPressed();
            if (a instanceof ChatListHistoryActivity) { // its result makes the home count unread messages again
                assertEquals(ChatListHistoryActivity.RESULTCODE_ROLE, shadowOf(a).getResultCode());
            }
        }
    }

    @Test
    public void selectReceiveStoresTheChosenClassesForAddStudent() throws Exception {
        TestSupport.signIn("teacher");
        // courseId and classId are passed as ints here, unlike the string ids the other screens
        // take.
        Intent i = new Intent().putExtra("courseId", 101).putExtra("classId", 502).putExtra("publicCourse", "0");
        Activity add = Robolectric.buildActivity(AddStudentActivity.class, i).setup().get();
        // select_ry starts SelectReceiveActivity for result with request code 1.
        add.findViewById(R.id.select_ry).performClick();
        IntentForResult r = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(1, r.requestCode);
        final Activity select = Robolectric.buildActivity(SelectReceiveActivity.class, r.intent).setup().get();
        final ListView list = (ListView) select.findViewById(R.id.receive_list);
        // The classes load from the server, so the list is polled until it has a row before one is
        // chosen.
        until(() -> list.getAdapter().getCount() > 0);
        assertEquals(app.getString(R.string.plain_select_receive), title(select));
        assertEquals("绘本一班", list.getAdapter().getItem(0));
        // Checking row 0 and confirming with rightText finishes with result 1; the choice itself
        // is read from PublicUtils' receive list, not from a result intent.
        list.setItemChecked(0, true);
        select.findViewById(R.id.rightText).performClick();
        assertTrue(select.isFinishing());
        assertEquals(1, shadowOf(select).getResultCode());
        assertEquals("501", new PublicUtils(app).getReceiveList().get(0).get("classId"));
        assertEquals("绘本一班", new PublicUtils(app).getReceiveList().get(0).get("title"));
        // The data is null on purpose: AddStudentActivity's count comes from the stored list, e.g.
        // one stored class gives the one-selected label.
        shadowOf(add).receiveResult(r.intent, 1, null);
        assertEquals("1个已选", ((TextView) add.findViewById(R.id.select_number)).getText().toString());
    }

    @Test
    public void teacherToolsOpenTheirScreens() throws Exception {
        TestSupport.signIn("teacher");
        PublicUtils pu = new PublicUtils(app); // the tips WelcomeActivity stores from the server config
        pu.setProcessWorkExoectTip("批改作业功能即将上线，敬请期待");
        pu.setLookScoreExoectTip("查看成绩功能即将上线，敬请期待");
        // The course is built by hand and passed as the Bean extra; its id, name, public flag and
        // class count are what the detail screen is opened with.
        MyCourseBean course = new MyCourseBean();
        course.setCourseId("101");
        course.setCourseName("幼儿绘本精读");
        course.setPublicCourse("0");
        course.setClassNum("2");
        Activity d = Robolectric.buildActivity(CourseDetailTeacherActivity.class,
                new Intent().putExtra("Bean", course).putExtra("type", "normal")).setup().get();
        // row waits for the class list to load and inflates its first row; the same row's buttons
        // open each of the teacher's tools.
        View row = row(d, 0);
        row.findViewById(R.id.other_management).performClick();
        IntentForResult r = shadowOf(d).getNextStartedActivityForResult();
        // Other management is started for result with request code 1000, unlike the other tools.
        assertEquals(1000, r.requestCode);
        Activity other = Robolectric.buildActivity(OtherManageActivity.class, r.intent).setup().get();
        assertEquals(app.getString(R.string.plain_other_manage), title(other));
        assertEquals("[班级：绘本一班]", texts(other).toString());
        other.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode()); // nothing changed: no reload

        row.findViewById(R.id.work_management).performClick();
        // Work management is started plainly; its first work row offers grading, scores and a
        // preview.
        Activity w = open(d, WorkManageActivity.class);
        View work = row(w, 0);
        // Grading and scores both open LookingForwardActivity, each showing the tip stored above.
        work.findViewById(R.id.modify_work).performClick();
        assertEquals("[批改作业功能即将上线，敬请期待]", texts(open(w, LookingForwardActivity.class)).toString());
        work.findViewById(R.id.look_scores).performClick();
        assertEquals("[查看成绩功能即将上线，敬请期待]", texts(open(w, LookingForwardActivity.class)).toString());
        work.findViewById(R.id.preview_work).performClick();
        Activity test = open(w, TestPageActivity.class);
        assertEquals("试卷预览", title(test));
        // The preview shows a single line with the paper's time limit.
        assertEquals("[限时（小时）：2]", texts(test).toString());

        row.findViewById(R.id.student_management).performClick();
        Activity students = open(d, StudentManageActivity.class);
        // Tapping a student's picture opens that member's info, showing the user id.
        row(students, 0).findViewById(R.id.student_image).performClick();
        Activity member = open(students, Members_Of_ClassInfo_Activity.class);
        assertEquals(app.getString(R.string.plain_member_info), title(member));
        assertEquals("[用户编号：1001]", texts(member).toString());
    }

    @Test
    public void trainingAndCoursePagesOpenTheirScreens() throws Exception {
        TestSupport.signIn("student");
        Intent training = new Intent().putExtra("courseId", "104").putExtra("publicCourse", "0").putExtra("title", "培训")
                .putExtra("teacher", "").putExtra("timeLength", "");
        final Activity t = Robolectric.buildActivity(TraningInfoActivity.class, training).setup().get();
        // The test waits for the floating menu to be visible before using its sign and member
        // buttons.
        until(() -> t.findViewById(R.id.floatingActionsMenu).getVisibility() == View.VISIBLE);
        t.findViewById(R.id.sign).performClick();
        Activity sign = open(t, Sign_Student_Activity_New.class);
        assertEquals(app.getString(R.string.plain_sign), title(sign));
        // Only the first line of the sign screen is checked.
        assertEquals("班级编号：504", texts(sign).get(0));
        t.findViewById(R.id.member).performClick();
        Activity members = open(t, GiveClassMemberActivity.class);
        assertEquals(app.getString(R.string.plain_class_member), title(members));
        assertEquals("[课程编号：104, 班级编号：504]", texts(members).toString());

        // flag online with treeid and tree_name opens the course's catalogue in the player screen.
        Intent page = new Intent().putExtra("flag", "online").putExtra("treeid", "101").putExtra("tree_name", "幼儿绘本精读")
                .putExtra("pic", "").putExtra("publicCourse", "0");
        final VideoViewPlayingActivity host = Robolectric.buildActivity(VideoViewPlayingActivity.class, page).setup().get();
        final ExpandableListView tasks = (ExpandableListView) host.findViewById(R.id.course_catalogue_list);
        // Waits for more than two catalogue groups because the task clicked next sits in group 2.
        until(() -> tasks.getExpandableListAdapter() != null && tasks.getExpandableListAdapter().getGroupCount() > 2);
        // getChildView inflates group 2's first child without expanding the group, and clicking
        // its content layout opens the task.
        tasks.getExpandableListAdapter().getChildView(2, 0, false, null, tasks).findViewById(R.id.catalogue_content_layout).performClick();
        until(() -> true);
        assertEquals("章节练习", title(open(host, TestpaperFirstActivity.class))); // the practice task's name
    }

    @Test
    public void advertPageFromWelcomeGoesOnToTheMainScreen() throws Exception {
        // Privacy is marked accepted and the startup permissions are granted up front; the test
        // then waits for the advert view to be shown.
        new PublicUtils(app).setYINSI_OK(true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        until(() -> welcome.findViewById(R.id.wel_ad).isShown());
        welcome.findViewById(R.id.wel_ad).performClick();
        Activity page = open(welcome, TextView_Link_Activity.class);
        assertEquals("广告", title(page));
        // The advert page URL is Constants.URLHeader followed by the article detail path for id 1.
        assertEquals(Constants.URLHeader + "/Content/Article/detailAction/id/1",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        page.onBackPressed(); // the welcome screen is gone, so the page goes on to the main screen
        assertTrue(page.isFinishing());
        // The main screen is started with from=main, the same extra meMenuOpensItsScreens builds
        // it with.
        assertEquals("main", next(page, MainBottomTabPagerActivity.class).getStringExtra("from"));
    }

    @Test
    public void contactUsFromAboutDialsItsNumbers() throws Exception {
        Activity about = Robolectric.buildActivity(AboutusActivity.class).setup().get();
        // Row 2 of the about screen's lines opens contact us.
        lines(about).get(2).performClick();
        Activity contact = open(about, ContactUsActivity.class);
        assertEquals("联系我们", title(contact));
        TextView text = (TextView) contact.findViewById(R.id.text_contact);
        // The contact text is a Spanned whose ClickableSpans each stand for a number.
        Spanned s = (Spanned) text.getText();
        List<String> dialled = new ArrayList<>();
        // Spans are clicked in getSpans order; each click must start ACTION_DIAL, and the dial
        // URI's scheme-specific part is taken as the number.
        for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class)) {
            span.onClick(text);
            Intent dial = shadowOf(contact).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            dialled.add(dial.getData().getSchemeSpecificPart());
        }
        // Ten numbers are expected, and the first appears twice, so two spans dial the same
        // number.
        assertEquals("[010-55500001, 010-55500001, 010-55500002, 010-55500003, 021-55500004, 022-55500005, "
                + "023-55500006, 0755-55500007, 0571-55500008, 028-55500009]", dialled.toString());
    }

    // ---- helpers ----

    /** The intent of the screen the caller started, checked to open cls. */
    private static Intent next(Activity caller, Class<?> cls) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be read
        // only once; assertNotNull fails when the click started nothing.
        Intent i = shadowOf(caller).getNextStartedActivity();
        assertNotNull(i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Builds the screen the caller started from that intent. */
    private static Activity open(Activity caller, Class<?> cls) {
        // asSubclass fails at once if cls is not an Activity; setup() takes the screen through
        // create, start, resume and visible before it is returned.
        return Robolectric.buildActivity(cls.asSubclass(Activity.class), next(caller, cls)).setup().get();
    }

    /** Row k of the screen's list, once loaded. */
    private static View row(Activity a, int k) throws Exception {
        // The screen's list must have the id R.id.list.
        final ListView l = (ListView) a.findViewById(R.id.list);
        // Waits for more than k rows, e.g. k 0 needs one row, so getView is never asked for a row
        // that is not there.
        until(() -> l.getAdapter() != null && l.getAdapter().getCount() > k);
        // With a null convertView the adapter inflates a new detached row, whose children carry
        // the click listeners the adapter set.
        return l.getAdapter().getView(k, null, l);
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.title)).getText().toString();
    }

    /**
     * The texts in order, compared through toString as compact lists such as [a, b].
     */
    private static List<String> texts(Activity a) {
        List<String> l = new ArrayList<>();
        for (TextView t : lines(a)) {
            l.add(t.getText().toString());
        }
        return l;
    }

    /** The lines a plain screen shows under its title bar. */
    private static List<TextView> lines(Activity a) {
        List<TextView> l = new ArrayList<>();
        ViewGroup body = (ViewGroup) a.findViewById(R.id.plain_body);
        // A screen without plain_body gives an empty list rather than throwing; only direct
        // children are looked at, not nested views.
        for (int k = 0; body != null && k < body.getChildCount(); k++) {
            if (body.getChildAt(k) instanceof TextView) { // the chat list's rows stand in a list beside its line
                l.add((TextView) body.getChildAt(k));
            }
        }
        return l;
    }
}
