/*
 * Exercises the teacher-side screens under Robolectric against a StubServer, with the teacher
 * account signed in before each test. Covered are the teaching course lists, a course's class rows
 * and the tools they open, adding members, and handling of failures while Constants.BASE_URL
 * points at an unreachable address. Each screen is built from the intent the previous screen
 * started, read back through next, so every step uses the extras the app really sends. Results go
 * back by hand through receiveResult, and background loads are awaited with TestSupport.until. The
 * helpers at the end find fragments, lists, adapter rows and texts, and teaching, course and
 * students chain to reach deeper screens.
 */
package com.coder.kzxt;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.coder.kzxt.activity.AddStudentActivity;
import com.coder.kzxt.activity.Class_Particulars_Activity;
import com.coder.kzxt.activity.CourseDetailTeacherActivity;
import com.coder.kzxt.activity.LoginActivity;
import com.coder.kzxt.activity.MainBottomTabPagerActivity;
import com.coder.kzxt.activity.Members_Of_ClassInfo_Activity;
import com.coder.kzxt.activity.My_Class_Activity;
import com.coder.kzxt.activity.My_Teaching_Activity;
import com.coder.kzxt.activity.OtherManageActivity;
import com.coder.kzxt.activity.PersonCentreFragment;
import com.coder.kzxt.activity.SelectReceiveActivity;
import com.coder.kzxt.activity.SignManageActivityNew;
import com.coder.kzxt.activity.Sign_Student_Activity_New;
import com.coder.kzxt.activity.StudentManageActivity;
import com.coder.kzxt.activity.Teaching_Published_Fragment;
import com.coder.kzxt.activity.Teaching_UnPublished_Fragment;
import com.coder.kzxt.activity.TestManageActivity;
import com.coder.kzxt.activity.TestPageActivity;
import com.coder.kzxt.activity.TraningInfoActivity;
import com.coder.kzxt.activity.WorkManageActivity;
import com.coder.kzxt.entity.CourseClassBean;
import com.coder.kzxt.entity.MyCourseBean;
import com.coder.kzxt.fragment.NormalSignFragment;
import com.coder.kzxt.fragment.SinVoiceSignFragment;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.WhewView;
import com.gk.women.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import stub.server.StubServer;

import static com.coder.kzxt.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9, the teacher tools, logged in as the seed teacher, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TeacherToolsTest {
    /**
     * Captured at class load so restore can undo the unreachable addresses the failure tests set
     * on this static field.
     */
    private static final String BASE = Constants.BASE_URL;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads and writes the app's stored preferences, here the teacher's phone and email.
     */
    private final PublicUtils pu = new PublicUtils(app);

    @BeforeClass
    public static void server() {
        StubServer.ensureStarted();
    }

    @Before
    public void fresh() throws Exception {
        StubServer.reset();
        // Server data is reset and the teacher signed in again for each test. The phone and email
        // are stored as well, so the add screen can recognise and refuse the teacher's own number.
        TestSupport.signIn("teacher");
        pu.setPhone("13900000001"); // as LoginActivity stores them
        pu.setEmail("teacher@example.com");
    }

    @After
    public void restore() {
        Constants.BASE_URL = BASE;
    }

    // ---- jobs ----

    @Test
    public void myTeachingFromMeMenuListsBothTabsAndTheSwitchReloadsBoth() throws Exception {
        // Starts from the main screen so the me tab's entry row is used, as a user would reach it.
        MainBottomTabPagerActivity host = Robolectric.buildActivity(MainBottomTabPagerActivity.class,
                new Intent().putExtra("from", "main")).setup().get();
        View entry = fragment(host, PersonCentreFragment.class).getView().findViewById(R.id.sliding_my_teaching_layout);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        My_Teaching_Activity t = open(My_Teaching_Activity.class, next(host, My_Teaching_Activity.class));
        Fragment pub = fragment(t, Teaching_Published_Fragment.class), unp = fragment(t, Teaching_UnPublished_Fragment.class);
        // Published courses load as soon as the screen opens, and the teacher has four.
        until(() -> count(courses(pub)) == 4);
        assertEquals(0, count(courses(unp))); // loads when its tab is shown
        t.findViewById(R.id.tab_unpublished).performClick();
        until(() -> count(courses(unp)) == 1);
        assertEquals("幼儿绘本精读", text(row(courses(pub), 0), R.id.boutique_course_name));
        assertEquals("时长：90分钟 | ", text(row(courses(pub), 0), R.id.time_length));
        assertEquals("早教游戏设计（筹备中）", text(row(courses(unp), 0), R.id.boutique_course_name));
        // public courses: the teacher has none, and both tabs say so
        t.findViewById(R.id.rightText).performClick();
        // The right title-bar text switches to public courses: the title changes, and both lists
        // show their empty layouts with their own messages. A second tap switches back and reloads
        // both lists to the earlier counts.
        assertEquals(t.getString(R.string.my_teaching_public), text(t.getWindow().getDecorView(), R.id.title));
        until(() -> visible(pub, R.id.no_info_layout) && visible(unp, R.id.no_info_layout));
        assertEquals(t.getString(R.string.no_pu_course), text(pub.getView(), R.id.no_info_text));
        assertEquals(t.getString(R.string.no_no_pu_course), text(unp.getView(), R.id.no_info_text));
        t.findViewById(R.id.rightText).performClick();
        until(() -> count(courses(pub)) == 4 && count(courses(unp)) == 1);
        assertFalse(visible(pub, R.id.no_info_layout) || visible(unp, R.id.no_info_layout));
    }

    @Test
    public void courseClassesOpenEachToolWithTheClass() throws Exception {
        // Course 0 is the first published course; its first class row carries every tool button.
        CourseDetailTeacherActivity d = course(0);
        assertEquals("幼儿绘本精读", text(d.getWindow().getDecorView(), R.id.title));
        View r = row(list(d), 0);
        assertEquals("绘本一班", text(r, R.id.class_name));
        assertEquals("创建者：周老师", text(r, R.id.class_teacher));
        assertEquals("2人", text(r, R.id.class_learner_number));
        // Each tool button on a class row starts its own screen with the class data.
        r.findViewById(R.id.student_management).performClick();
        Intent i = next(d, StudentManageActivity.class);
        assertEquals(101, i.getIntExtra("courseId", 0));
        assertEquals(501, i.getIntExtra("classId", 0));
        // arrayList holds only the course's other classes, not the current one, so it has one
        // entry: the targets a student can be moved to.
        List<?> others = (List<?>) i.getSerializableExtra("arrayList");
        assertEquals(1, others.size());
        assertEquals("绘本二班", ((CourseClassBean) others.get(0)).getClassName());
        r.findViewById(R.id.sign_management).performClick();
        assertEquals(501, ((CourseClassBean) next(d, SignManageActivityNew.class).getSerializableExtra("bean")).getId());
        r.findViewById(R.id.work_management).performClick();
        // For this course, publicCourse is sent as the string 0.
        assertEquals("0", next(d, WorkManageActivity.class).getStringExtra("publicCourse"));
        r.findViewById(R.id.test_page_management).performClick();
        assertEquals(501, next(d, TestManageActivity.class).getIntExtra("classId", 0));
        r.findViewById(R.id.other_management).performClick();
        next(d, OtherManageActivity.class);
    }

    @Test
    public void studentsMoveToAnotherClassRemoveAndProfile() throws Exception {
        CourseDetailTeacherActivity d = course(0);
        // Opens the student list of the first class, which starts with two students.
        StudentManageActivity s = students(d, 0);
        until(() -> count(list(s)) == 2);
        assertEquals("王芳", text(row(list(s), 1), R.id.student_name));
        // move 王芳 to 绘本二班
        row(list(s), 1).findViewById(R.id.transfer_student).performClick();
        // The move dialog's spinner offers only the other class.
        Dialog move = ShadowDialog.getLatestDialog();
        Spinner spinner = (Spinner) move.findViewById(R.id.spinner);
        assertEquals("绘本二班", ((CourseClassBean) spinner.getAdapter().getItem(0)).getClassName());
        // A short idle runs the UI work left pending from showing the dialog before commit is
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        move.findViewById(R.id.commit).performClick();
        // The moved student leaves this list once the server confirms.
        until(() -> count(list(s)) == 1);
        assertEquals(app.getString(R.string.move_success), ShadowToast.getTextOfLatestToast());
        // profile, then remove 李小燕
        row(list(s), 0).findViewById(R.id.student_image).performClick();
        // Tapping the avatar opens the profile with the user id as a string.
        assertEquals("1001", next(s, Members_Of_ClassInfo_Activity.class).getStringExtra("userid"));
        row(list(s), 0).findViewById(R.id.fired_student).performClick();
        // Removing asks for confirmation, and the dialog's right button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.rightTextView).performClick();
        until(() -> count(list(s)) == 0);
        assertEquals(app.getString(R.string.kickedout_success), ShadowToast.getTextOfLatestToast());
        s.finish();
        // After a change, finishing returns result code 1000.
        assertEquals(1000, shadowOf(s).getResultCode());
        // the course page reloads, and the other class now shows 王芳
        shadowOf(d).receiveResult(new Intent(d, StudentManageActivity.class), 1000, null);
        until(() -> "0人".equals(text(row(list(d), 0), R.id.class_learner_number)));
        StudentManageActivity other = students(d, 1);
        until(() -> count(list(other)) == 2);
        assertEquals("王芳", text(row(list(other), 1), R.id.student_name));
        assertEquals("班级: 绘本二班", text(row(list(other), 1), R.id.student_school_id));
    }

    @Test
    public void addMembersByNumberAndByClassRefusesEmptyOwnAndRepeatedNumbers() throws Exception {
        CourseDetailTeacherActivity d = course(0);
        // The second class starts with one member.
        StudentManageActivity s = students(d, 1);
        until(() -> count(list(s)) == 1);
        s.findViewById(R.id.rightText).performClick();
        Intent i = next(s, AddStudentActivity.class);
        // The add screen receives the second class's id, 502.
        assertEquals(502, i.getIntExtra("classId", 0));
        AddStudentActivity a = open(AddStudentActivity.class, i);
        EditText numbers = (EditText) a.findViewById(R.id.first_edit);
        assertTrue(a.findViewById(R.id.rightText).isShown()); // the title bar's "提交"
        // Submitting with nothing entered is refused at once. The teacher's own stored phone is
        // refused next, and then a number already in the class. The last check waits for the
        // server reply, and the screen stays open throughout.
        a.findViewById(R.id.rightText).performClick();
        assertEquals(app.getString(R.string.not_add_any_stu), ShadowToast.getTextOfLatestToast());
        numbers.setText("13900000001");
        a.findViewById(R.id.rightText).performClick();
        assertEquals(app.getString(R.string.canot_add_self), ShadowToast.getTextOfLatestToast());
        numbers.setText("13800000004"); // 陈静 is in the class already
        a.findViewById(R.id.rightText).performClick();
        until(() -> ShadowToast.getTextOfLatestToast().contains("已在本班"));
        assertFalse(a.isFinishing());
        // receiving class 绘本一班 (its members come along) and one number
        a.findViewById(R.id.select_ry).performClick();
        // Picking a receiving class opens a list of six classes. Checking the first and confirming
        // yields a result code, which is passed to the add screen by hand and shows one class
        // chosen.
        SelectReceiveActivity pick = open(SelectReceiveActivity.class, next(a, SelectReceiveActivity.class));
        ListView classes = (ListView) pick.findViewById(R.id.receive_list);
        until(() -> count(classes) == 6);
        classes.setItemChecked(0, true);
        pick.findViewById(R.id.rightText).performClick();
        shadowOf(a).receiveResult(new Intent(a, SelectReceiveActivity.class), shadowOf(pick).getResultCode(), null);
        assertEquals("1个已选", text(a.getWindow().getDecorView(), R.id.select_number));
        // Numbers are entered one per line, so this one carries a line break.
        numbers.setText("13800000005\n");
        a.findViewById(R.id.rightText).performClick();
        until(a::isFinishing);
        // Success returns 1004. Passed to the students screen, it reloads the list to four: the
        // one member, the first class's two students, and the new number.
        assertEquals(1004, shadowOf(a).getResultCode());
        shadowOf(s).receiveResult(new Intent(s, AddStudentActivity.class), 1004, null);
        until(() -> count(list(s)) == 4);
        s.finish();
        assertEquals(1000, shadowOf(s).getResultCode());
    }

    @Test
    public void homeworkPublishShowAnswersAndPreviewThenExams() throws Exception {
        CourseDetailTeacherActivity d = course(0);
        // Opens homework management of the first class, which lists three homework rows.
        row(list(d), 0).findViewById(R.id.work_management).performClick();
        Intent i = next(d, WorkManageActivity.class);
        WorkManageActivity w = open(WorkManageActivity.class, i);
        until(() -> count(list(w)) == 3);
        View first = row(list(w), 0);
        assertEquals("第一章课后作业", text(first, R.id.work_name));
        assertEquals(app.getString(R.string.publish_work), text(first, R.id.public_item_text));
        // Preview opens the test page in preview mode with the homework's result id.
        first.findViewById(R.id.preview_work).performClick();
        Intent preview = next(w, TestPageActivity.class);
        assertEquals("7001", preview.getStringExtra("resultId"));
        assertEquals("preview", preview.getStringExtra("showType"));
        // Publishing the first homework changes its button text. The row is rebuilt from the
        // adapter to read the new state.
        first.findViewById(R.id.public_item).performClick();
        until(() -> app.getString(R.string.publish_success).equals(ShadowToast.getTextOfLatestToast()));
        first = row(list(w), 0); // published: a second tap only says so
        assertEquals(app.getString(R.string.publish_working), text(first, R.id.public_item_text));
        first.findViewById(R.id.public_item).performClick();
        // Tapping publish again only shows a dialog saying the homework is already complete.
        assertEquals(app.getString(R.string.examination_complete),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        // The second row publishes its answers.
        row(list(w), 1).findViewById(R.id.public_answer).performClick();
        until(() -> app.getString(R.string.publish_result_success).equals(ShadowToast.getTextOfLatestToast()));
        // Previewing the third homework is refused with a toast instead of opening a page.
        row(list(w), 2).findViewById(R.id.preview_work).performClick();
        assertEquals(app.getString(R.string.not_perfect), ShadowToast.getTextOfLatestToast());
        // opened again, the rows show what was published
        WorkManageActivity again = open(WorkManageActivity.class, i);
        until(() -> count(list(again)) == 3);
        assertEquals(View.VISIBLE, row(list(again), 0).findViewById(R.id.three_bottom_ly).getVisibility());
        assertEquals(View.GONE, row(list(again), 1).findViewById(R.id.public_answer_ry).getVisibility());
        // Exam management of the same class lists one paper, with the test manage title and a
        // publish button.
        row(list(d), 0).findViewById(R.id.test_page_management).performClick();
        TestManageActivity t = open(TestManageActivity.class, next(d, TestManageActivity.class));
        until(() -> count(list(t)) == 1);
        assertEquals(app.getString(R.string.test_manage), text(t.getWindow().getDecorView(), R.id.title));
        assertEquals(app.getString(R.string.publish_examination), text(row(list(t), 0), R.id.public_item_text));
    }

    @Test
    public void signInStartsShowsWhoSignedAndStops() throws Exception {
        CourseDetailTeacherActivity d = course(2); // the training 104, its class 504
        row(list(d), 0).findViewById(R.id.sign_management).performClick();
        SignManageActivityNew s = open(SignManageActivityNew.class, next(d, SignManageActivityNew.class));
        NormalSignFragment normal = fragment(s, NormalSignFragment.class);
        // isSigning is a static flag on SignManageActivityNew shared by every instance and test,
        // so it is checked to be false before the start.
        assertFalse(SignManageActivityNew.isSigning);
        // Tapping the sign circle starts a sign-in. The wave animation runs, and a six-character
        // code follows the label prefix.
        normal.getView().findViewById(R.id.rl_sign).performClick();
        until(() -> SignManageActivityNew.isSigning);
        assertTrue(((WhewView) normal.getView().findViewById(R.id.whewView)).isStarting());
        String number = text(s.getWindow().getDecorView(), R.id.sign_number).replace("签到码：", "");
        assertEquals(6, number.length());
        // a student signs in from the training page; the screen picks it up on its next refresh
        assertEquals("签到成功", studentSignsIn());
        // Each poll moves the main looper clock five seconds so the screen's periodic refresh can
        // run. Polling stops once the count reads one of two signed in.
        until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return "已签到 1 / 2 人".equals(text(s.getWindow().getDecorView(), R.id.sign_count));
        });
        // Signed-in names appear as child text views, and the first is the student who just
        // signed.
        ViewGroup names = (ViewGroup) normal.getView().findViewById(R.id.random_textview);
        assertEquals("李小燕", ((TextView) names.getChildAt(0)).getText().toString());
        // the voice sign cannot start while the ordinary one runs
        s.findViewById(R.id.tab_voice).performClick();
        fragment(s, SinVoiceSignFragment.class).getView().findViewById(R.id.rl_sign).performClick();
        assertEquals("普通签到中,请勿重复开启", ShadowToast.getTextOfLatestToast());
        // A second tap on the ordinary sign stops it and brings back the tap-to-start label.
        normal.getView().findViewById(R.id.rl_sign).performClick();
        until(() -> !SignManageActivityNew.isSigning);
        assertEquals(app.getString(R.string.sign_tap_start), text(s.getWindow().getDecorView(), R.id.sign_number));
        s.finish();
        // Finishing returns 1000 with signCount 1 in the result intent.
        assertEquals(1000, shadowOf(s).getResultCode());
        assertEquals(1, shadowOf(s).getResultIntent().getIntExtra("signCount", 0));
        // Once the sign is stopped, the server rejects the student's attempt.
        assertEquals("签到未开始或已结束", studentSignsIn());
    }

    @Test
    public void myClassesFromLoginOpenTheClass() throws Exception {
        // Login started with the myclass origin opens My_Class_Activity after signing in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("from", "myclass")).setup().get();
        ((EditText) login.findViewById(R.id.et_login_email)).setText("teacher");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        ((android.widget.CheckBox) login.findViewById(R.id.login_quanxian_rd)).setChecked(true);
        // The agreement checkbox is ticked before submit. The login screen finishes once the
        // server accepts the credentials.
        login.findViewById(R.id.btn_login_submit).performClick();
        until(login::isFinishing);
        My_Class_Activity c = open(My_Class_Activity.class, next(login, My_Class_Activity.class));
        until(() -> count(list(c)) == 6);
        View r = row(list(c), 0);
        assertEquals("绘本一班", text(r, R.id.class_name));
        assertEquals("创建者： 周老师", text(r, R.id.class_teacher));
        // Tapping a class row opens its details, with the class id and class state passed as
        // strings.
        r.performClick();
        Intent i = next(c, Class_Particulars_Activity.class);
        assertEquals("501", i.getStringExtra("classId"));
        assertEquals("1", i.getStringExtra("myClassState"));
    }

    // ---- rules and faults ----

    @Test
    public void bothListsOpenTheCourseWithAType() throws Exception {
        // Both course lists are loaded first, so rows exist in each tab.
        My_Teaching_Activity t = teaching();
        Fragment pub = fragment(t, Teaching_Published_Fragment.class), unp = fragment(t, Teaching_UnPublished_Fragment.class);
        // the unpublished list sends a type too (it sent none, and the course page needs one)
        row(courses(unp), 0).performClick();
        Intent i = next(t, CourseDetailTeacherActivity.class);
        assertEquals("normal", i.getStringExtra("type"));
        assertEquals("unPublished", ((MyCourseBean) i.getSerializableExtra("Bean")).getStatus());
        CourseDetailTeacherActivity empty = open(CourseDetailTeacherActivity.class, i);
        // That course page lists a single class.
        until(() -> count(list(empty)) == 1);
        row(list(empty), 0).findViewById(R.id.sign_management).performClick(); // 筹备班 has nobody
        assertEquals(app.getString(R.string.cla_no_per), ShadowToast.getTextOfLatestToast());
        // a training hides homework, exams and the other tools
        row(courses(pub), 2).performClick();
        i = next(t, CourseDetailTeacherActivity.class);
        assertEquals("train", i.getStringExtra("type"));
        CourseDetailTeacherActivity train = open(CourseDetailTeacherActivity.class, i);
        until(() -> count(list(train)) == 1);
        View r = row(list(train), 0);
        assertEquals(View.GONE, r.findViewById(R.id.work_management).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.other_management).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.layout2).getVisibility());
        assertEquals(View.VISIBLE, r.findViewById(R.id.student_management).getVisibility());
    }

    @Test
    public void signThatCannotStartStopsItsAnimation() throws Exception {
        CourseDetailTeacherActivity d = course(2); // the training 104, its class 504
        row(list(d), 0).findViewById(R.id.sign_management).performClick();
        SignManageActivityNew s = open(SignManageActivityNew.class, next(d, SignManageActivityNew.class));
        NormalSignFragment normal = fragment(s, NormalSignFragment.class);
        // The base URL is changed only after the sign screen has loaded, so only the start request
        // fails.
        Constants.BASE_URL = "http://127.0.0.1:1/Mobile/Index/";
        normal.getView().findViewById(R.id.rl_sign).performClick();
        WhewView whew = (WhewView) normal.getView().findViewById(R.id.whewView);
        // The wave starts at the tap, before any reply. It must stop once the start request fails,
        // and the static flag stays false.
        assertTrue(whew.isStarting());
        until(() -> !whew.isStarting());
        assertFalse(SignManageActivityNew.isSigning);
        s.finish();
        // With no sign-in held, finishing leaves the default canceled result instead of 1000.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
    }

    @Test
    public void resubmitAfterAFailureSendsOnlyTheClassesStillChosen() throws Exception {
        CourseDetailTeacherActivity d = course(0);
        StudentManageActivity s = students(d, 1);
        until(() -> count(list(s)) == 1);
        s.findViewById(R.id.rightText).performClick();
        AddStudentActivity a = open(AddStudentActivity.class, next(s, AddStudentActivity.class));
        a.findViewById(R.id.select_ry).performClick();
        SelectReceiveActivity pick = open(SelectReceiveActivity.class, next(a, SelectReceiveActivity.class));
        ListView classes = (ListView) pick.findViewById(R.id.receive_list);
        until(() -> count(classes) == 6);
        // The receiving class is picked as in the add test, and the choice is handed back by hand.
        classes.setItemChecked(0, true); // 绘本一班
        pick.findViewById(R.id.rightText).performClick();
        shadowOf(a).receiveResult(new Intent(a, SelectReceiveActivity.class), shadowOf(pick).getResultCode(), null);
        // the first submit fails on the way
        Constants.BASE_URL = "http://127.0.0.1:1/Mobile/Index/";
        // This submit fails with the request_fail toast. The address is restored before the retry.
        a.findViewById(R.id.rightText).performClick();
        until(() -> app.getString(R.string.request_fail).equals(ShadowToast.getTextOfLatestToast()));
        Constants.BASE_URL = BASE;
        // the class is taken off the list again, and one number is sent alone
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) a.findViewById(R.id.hint_list)).getChildAt(0).findViewById(R.id.receive_tx).performLongClick();
        // Long-pressing the chosen class in the hint list asks whether to remove it. Confirming
        // drops the count to zero.
        ShadowDialog.getLatestDialog().findViewById(R.id.rightTextView).performClick();
        assertEquals("0个已选", text(a.getWindow().getDecorView(), R.id.select_number));
        ((EditText) a.findViewById(R.id.first_edit)).setText("13800000005");
        // The retry sends only the typed number.
        a.findViewById(R.id.rightText).performClick();
        until(a::isFinishing);
        shadowOf(s).receiveResult(new Intent(s, AddStudentActivity.class), 1004, null);
        until(() -> count(list(s)) == 2); // 陈静 and the new one, nobody of 绘本一班
    }

    @Test
    public void aPullDownWhileTheFirstLoadRunsListsEachCourseOnce() throws Exception {
        TestSupport.HeldTasks held = new TestSupport.HeldTasks(); // the first load is slow to come back
        // finally restores the held tasks even when an assertion fails, so later tests are not
        // left with held work.
        try {
            My_Teaching_Activity t = open(My_Teaching_Activity.class, new Intent(app, My_Teaching_Activity.class));
            Fragment pub = fragment(t, Teaching_Published_Fragment.class);
            ((PullToRefreshBase<?>) pub.getView().findViewById(R.id.pullListView)).doPullRefreshing(true, 0);
            // The pull refresh completes on its own and lists four courses.
            until(() -> count(courses(pub)) == 4);
            // Only then is the held first load released. Its late reply must not add the courses a
            // second time, so the count stays four.
            held.run(0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(4, count(courses(pub)));
        } finally {
            held.restore();
        }
    }

    @Test
    public void failedLoadsKeepThePublishedCoursesAndTheMissedPageComesNext() throws Exception {
        StubServer.pageSize(2); // the teacher's 4 published courses: two pages
        My_Teaching_Activity t = open(My_Teaching_Activity.class, new Intent(app, My_Teaching_Activity.class));
        Fragment pub = fragment(t, Teaching_Published_Fragment.class);
        ListView list = courses(pub);
        // Only the first page of two courses loads at the start.
        until(() -> count(list) == 2);
        String first = text(row(list, 0), R.id.boutique_course_name);
        Constants.BASE_URL = "http://127.0.0.1:1/Mobile/Index/"; // no server there: a refresh, then a load-more fail
        // Toasts are counted relative to the number already shown, because each failed load adds
        // one.
        int toasts = ShadowToast.shownToastCount();
        ((PullToRefreshBase<?>) pub.getView().findViewById(R.id.pullListView)).doPullRefreshing(true, 0);
        until(() -> ShadowToast.shownToastCount() == toasts + 1);
        // pullUp asks for the next page, and against the unreachable address it fails too.
        TestSupport.pullUp(list);
        until(() -> ShadowToast.shownToastCount() == toasts + 2);
        Constants.BASE_URL = BASE;
        // With the address restored, the next pull-up fetches the missed second page, giving four
        // rows. The first row is unchanged, so the failed refresh did not clear the list.
        TestSupport.pullUp(list);
        until(() -> count(list) == 4);
        assertEquals(first, text(row(list, 0), R.id.boutique_course_name));
    }

    // ---- helpers ----

    /** The student signs in through the training page's sign-in screen; returns the server's answer. */
    private static String studentSignsIn() throws Exception {
        // The session switches to the student before the training page opens. Before returning, it
        // is switched back so later steps act as the teacher.
        TestSupport.signIn("student");
        TraningInfoActivity t = open(TraningInfoActivity.class, TrainingTest.training("104"));
        // The floating menu turns visible once the training page has loaded.
        until(() -> t.findViewById(R.id.floatingActionsMenu).getVisibility() == View.VISIBLE);
        t.findViewById(R.id.sign).performClick();
        Sign_Student_Activity_New sign = open(Sign_Student_Activity_New.class, next(t, Sign_Student_Activity_New.class));
        ViewGroup body = (ViewGroup) sign.findViewById(R.id.plain_body);
        // Toasts are reset so the wait below sees only the reply to this sign-in.
        ShadowToast.reset();
        // Clicks the last child of the sign screen's plain body.
        body.getChildAt(body.getChildCount() - 1).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        TestSupport.signIn("teacher");
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Builds the activity through create, start and resume from the given intent.
     */
    private static <T extends Activity> T open(Class<T> type, Intent i) {
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /**
     * Takes the next started intent off the given activity's queue and asserts its target class.
     * Because the intent is removed, each start can be read only once.
     */
    private static Intent next(Activity from, Class<?> screen) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull(i);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Returns the first attached fragment of the given type. If none is attached, the test fails
     * with the type's simple name.
     */
    private static <T extends Fragment> T fragment(FragmentActivity host, Class<T> type) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** My teaching, both tabs loaded. */
    private My_Teaching_Activity teaching() throws Exception {
        My_Teaching_Activity t = open(My_Teaching_Activity.class, new Intent(app, My_Teaching_Activity.class));
        Fragment pub = fragment(t, Teaching_Published_Fragment.class), unp = fragment(t, Teaching_UnPublished_Fragment.class);
        // The unpublished tab loads only after its tab is clicked, so both waits are needed before
        // both lists are filled.
        until(() -> count(courses(pub)) == 4);
        t.findViewById(R.id.tab_unpublished).performClick();
        until(() -> count(courses(unp)) == 1);
        return t;
    }

    /** The classes of published course k, opened from my teaching. */
    private CourseDetailTeacherActivity course(int k) throws Exception {
        // k indexes the published rows: 0 is the first course, and 2 is the training.
        My_Teaching_Activity t = teaching();
        row(courses(fragment(t, Teaching_Published_Fragment.class)), k).performClick();
        CourseDetailTeacherActivity d = open(CourseDetailTeacherActivity.class, next(t, CourseDetailTeacherActivity.class));
        // Waits until at least one class row has loaded.
        until(() -> count(list(d)) > 0);
        return d;
    }

    /** The student list that a class row of the course page opens. */
    private static StudentManageActivity students(CourseDetailTeacherActivity d, int row) throws Exception {
        row(list(d), row).findViewById(R.id.student_management).performClick();
        return open(StudentManageActivity.class, next(d, StudentManageActivity.class));
    }

    private static ListView courses(Fragment f) {
        // The course list sits inside the pull-to-refresh wrapper, and its refreshable view is the
        // ListView.
        return (ListView) ((PullToRefreshBase<?>) f.getView().findViewById(R.id.pullListView)).getRefreshableView();
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.list);
    }

    private static int count(ListView l) {
        // A list without an adapter yet counts as empty, so until can poll before the first load
        // arrives.
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount();
    }

    private static View row(ListView l, int k) {
        // Builds the row fresh from the adapter with no recycled view. It reflects the current
        // data and carries whatever listeners getView sets, but it is not the on-screen child.
        return l.getAdapter().getView(k, null, l);
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    private static boolean visible(Fragment f, int id) {
        // True only for VISIBLE; both GONE and INVISIBLE count as not visible.
        return f.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }
}
