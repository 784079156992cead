/*
 * Drives the training list and training detail screens under Robolectric against a local stub
 * server. Each test signs a stub account in, opens TraningActivity or TraningInfoActivity with an
 * intent, then polls with until() while the background load reaches the screen. The server is
 * started once per class and reset before each test. Constants.BASE_URL is set back to
 * CourseListsTest.BASE before and after every test, because two tests point it at an unreachable
 * address to force load failures. training() builds the extras a list row sends, so a detail page
 * can be opened straight from a course id.
 */
package com.coder.kzxt;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.coder.kzxt.activity.GiveClassMemberActivity;
import com.coder.kzxt.activity.LoginActivity;
import com.coder.kzxt.activity.My_Course_Activity;
import com.coder.kzxt.activity.Sign_Student_Activity_New;
import com.coder.kzxt.activity.TraningActivity;
import com.coder.kzxt.activity.TraningInfoActivity;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.FloatingActionsMenu;
import com.gk.women.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

import static com.coder.kzxt.CourseListsTest.clickItem;
import static com.coder.kzxt.CourseListsTest.open;
import static com.coder.kzxt.CourseListsTest.text;
import static com.coder.kzxt.TestSupport.signIn;
import static com.coder.kzxt.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: the training list and a training's page with joining, sign-in and members. */
@RunWith(RobolectricTestRunner.class)
public class TrainingTest {
    final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        // Runs once for the whole class; the per-test state is cleared in fresh() instead.
        StubServer.ensureStarted();
    }

    @Before
    public void fresh() {
        // Resets the server before every test, so no test relies on what an earlier one changed
        // there, such as a training already joined.
        StubServer.reset();
        // BASE_URL is a static field shared by every test in the process; setting it here and
        // again in restore() means a test that fails while it points at the dead port still leaves
        // the working address behind.
        Constants.BASE_URL = CourseListsTest.BASE;
    }

    @After
    public void restore() {
        Constants.BASE_URL = CourseListsTest.BASE;
    }

    @Test
    public void trainingListOpensATrainingPage() throws Exception {
        signIn("newbie");
        My_Course_Activity my = open(My_Course_Activity.class, new Intent());
        // Row 5 of the course menu is expected to start the training list; its intent is taken
        // from the shadow and used to build TraningActivity.
        clickItem((ListView) my.findViewById(R.id.listview), 5);
        TraningActivity a = open(TraningActivity.class, shadowOf(my).getNextStartedActivity());
        assertEquals("培训信息", text(a, R.id.title));
        // The grid sits inside the pull-to-refresh wrapper and is reached through
        // getRefreshableView().
        GridView grid = (GridView) ((PullToRefreshBase<?>) a.findViewById(R.id.pullToRefreshView)).getRefreshableView();
        // The list loads on a background task, so the count is polled until the stub's two
        // trainings arrive.
        until(() -> grid.getCount() == 2);
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("家政服务员线下培训", text(row, R.id.boutique_course_name));
        assertEquals("周老师", text(row, R.id.teacher));
        assertEquals("时长：960分钟 |", text(row, R.id.time_length));
        // The divider is hidden on row 1, the last of the two rows.
        assertEquals(View.GONE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.fenge).getVisibility());
        // The row is built straight from the adapter and never attached, so this click reaches
        // only a listener set on the row view itself.
        row.performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(TraningInfoActivity.class.getName(), i.getComponent().getClassName());
        TraningInfoActivity info = open(TraningInfoActivity.class, i);
        // info_layout turns visible only once the detail reply has been applied.
        until(() -> info.findViewById(R.id.info_layout).getVisibility() == View.VISIBLE);
        assertEquals("北京市朝阳区社区学院", text(info, R.id.area));
        assertEquals("周老师", text(info, R.id.teacher_name));
        assertEquals("960分钟", text(info, R.id.time_length));
        assertEquals(View.VISIBLE, info.findViewById(R.id.joinLayout).getVisibility());
    }

    @Test
    public void joiningChangesThePageAndOpensSignInAndMembers() throws Exception {
        signIn("newbie");
        // Opening the page directly with training("104") skips the list; "newbie" has not joined
        // this training yet.
        TraningInfoActivity a = open(TraningInfoActivity.class, training("104"));
        until(() -> a.findViewById(R.id.joinLayout).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.joinLayout).performClick();
        until(() -> "预约成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful join the join button is hidden and the floating menu takes its place.
        assertEquals(View.GONE, a.findViewById(R.id.joinLayout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.floatingActionsMenu).getVisibility());

        // opened again, the page comes from the server with the class joined
        TraningInfoActivity b = open(TraningInfoActivity.class, training("104"));
        // A second, fresh activity has none of the first one's local state, so the joined state
        // here can come only from the server's reply.
        FloatingActionsMenu menu = (FloatingActionsMenu) b.findViewById(R.id.floatingActionsMenu);
        until(() -> menu.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, b.findViewById(R.id.joinLayout).getVisibility());
        menu.getAddButton().performClick();
        assertTrue(menu.isExpanded());
        // Expanding the menu also shows the translucent backdrop behind it.
        assertEquals(View.VISIBLE, b.findViewById(R.id.backTransparent).getVisibility());
        b.findViewById(R.id.sign).performClick();
        Intent i = shadowOf(b).getNextStartedActivity();
        assertEquals(Sign_Student_Activity_New.class.getName(), i.getComponent().getClassName());
        // The class id "504" differs from the course id "104"; it is the class the page learned
        // from the server.
        assertEquals("504", i.getStringExtra("classId"));
        assertEquals("0", i.getStringExtra("publicCourse"));
        b.findViewById(R.id.member).performClick();
        i = shadowOf(b).getNextStartedActivity();
        assertEquals(GiveClassMemberActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("504", i.getStringExtra("classId"));
        assertEquals("104", i.getStringExtra("courseId"));
        // Choosing an item collapses the menu, which hides the backdrop again.
        assertEquals(View.GONE, b.findViewById(R.id.backTransparent).getVisibility());
    }

    @Test
    public void closedTrainingRefusesAndGuestLogsInFirst() throws Exception {
        signIn("newbie");
        TraningInfoActivity closed = open(TraningInfoActivity.class, training("107"));
        until(() -> closed.findViewById(R.id.info_layout).getVisibility() == View.VISIBLE);
        // Training 107 is one whose sign-up has closed, so the join button shows the closed text
        // instead.
        assertEquals("报名已截止", text(closed, R.id.joinCourse));
        closed.findViewById(R.id.joinLayout).performClick();
        assertEquals("报名已截止", ShadowToast.getTextOfLatestToast());
        // A closed training only shows the toast and starts no screen.
        assertNull(shadowOf(closed).getNextStartedActivity());

        // Clearing the stored user makes the page treat the viewer as a guest.
        new PublicUtils(app).clearUserInfo();
        TraningInfoActivity guest = open(TraningInfoActivity.class, training("104"));
        until(() -> guest.findViewById(R.id.joinLayout).getVisibility() == View.VISIBLE);
        guest.findViewById(R.id.joinLayout).performClick();
        ShadowActivity.IntentForResult r = shadowOf(guest).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals("TraningInfoActivity", r.intent.getStringExtra("from"));
        // The login screen is started for a result with request code 10 and a "from" extra naming
        // this page.
        assertEquals(10, r.requestCode);
    }

    @Test
    public void aFailedPullDownEndsAndTheNextOneReloads() throws Exception {
        signIn("newbie");
        TraningActivity a = open(TraningActivity.class, new Intent());
        PullToRefreshBase<?> pull = (PullToRefreshBase<?>) a.findViewById(R.id.pullToRefreshView);
        GridView grid = (GridView) pull.getRefreshableView();
        until(() -> grid.getCount() == 2);
        // Port 1 on the loopback address normally has no listener, so each request fails with a
        // connection error.
        Constants.BASE_URL = "http://127.0.0.1:1/Mobile/Index/";
        // Starts a pull-down refresh at once, without the usual delay.
        pull.doPullRefreshing(true, 0);
        until(() -> a.findViewById(R.id.load_fail_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, grid.getCount()); // the grid is told the rows went
        Constants.BASE_URL = CourseListsTest.BASE;
        // The address is working again, so this pull must hide the failure layout and show both
        // rows.
        pull.doPullRefreshing(true, 0);
        until(() -> a.findViewById(R.id.load_fail_layout).getVisibility() == View.GONE && grid.getCount() == 2);
    }

    @Test
    public void aRetryAfterAFailedLoadMoreListsTheFirstPageOnce() throws Exception {
        signIn("newbie");
        StubServer.pageSize(1); // the two trainings: a page each
        TraningActivity a = open(TraningActivity.class, new Intent());
        GridView grid = (GridView) ((PullToRefreshBase<?>) a.findViewById(R.id.pullToRefreshView)).getRefreshableView();
        until(() -> grid.getCount() == 1);
        Constants.BASE_URL = "http://127.0.0.1:1/Mobile/Index/";
        // The grid has one row of two, so scrolling to its end asks for page 2, which fails on the
        // dead address.
        TestSupport.pullUp(grid);
        until(() -> a.findViewById(R.id.load_fail_layout).getVisibility() == View.VISIBLE);
        Constants.BASE_URL = CourseListsTest.BASE;
        // HeldTasks is put in place before the retry click, so the retry's background task is
        // queued instead of started; run(0) then runs it to its end on its own thread.
        TestSupport.HeldTasks held = new TestSupport.HeldTasks();
        try {
            a.findViewById(R.id.load_fail_button).performClick();
            held.run(0);
        } finally {
            // In a finally block so Constants.exec is restored even when the click or the task
            // throws.
            held.restore();
        }
        // The finished task's result is posted to the main looper and only lands when the looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // The retry relists page 1 in place: with one row per page the grid still holds 1 row, not
        // 2 from page 1 appended twice.
        assertEquals(1, grid.getCount());
    }

    /** A training row's extras, as every list sends them. */
    static Intent training(String id) {
        // Only courseId varies between calls; the other extras are the same for every training
        // opened this way.
        return new Intent().putExtra("courseId", id).putExtra("publicCourse", "0").putExtra("title", "培训")
                .putExtra("teacher", "").putExtra("timeLength", "");
    }
}
