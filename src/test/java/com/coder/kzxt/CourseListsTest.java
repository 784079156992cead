/*
 * Robolectric tests of the course list screens, run against a local StubServer. They cover
 * category browsing, course and class search with its saved history, the live lesson list, my
 * courses with its filter drop-down, and the selected, paid and coin course lists. A test usually
 * reaches a screen through the home or me screen, takes the intent that click starts and builds
 * that activity. It then waits with until for the background loads and checks rows built straight
 * from the adapters and the intents their clicks start. Several tests point Constants.BASE_URL at
 * an unreachable port to force a failure, and the before and after hooks put the address back.
 */
package com.coder.kzxt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.coder.kzxt.activity.AllClassifyCourseActivity;
import com.coder.kzxt.activity.AllCourseSearch_Activity;
import com.coder.kzxt.activity.AllKindsActivity;
import com.coder.kzxt.activity.Class_Particulars_Activity;
import com.coder.kzxt.activity.Course_List_First_Fragment;
import com.coder.kzxt.activity.LiveLesson_SeeMore_Activity;
import com.coder.kzxt.activity.LoginActivity;
import com.coder.kzxt.activity.MainBottomTabPagerActivity;
import com.coder.kzxt.activity.My_Course_Activity;
import com.coder.kzxt.activity.PersonCentreFragment;
import com.coder.kzxt.activity.RoleFragment;
import com.coder.kzxt.activity.TraningActivity;
import com.coder.kzxt.activity.TraningInfoActivity;
import com.coder.kzxt.activity.VideoLiveActivity;
import com.coder.kzxt.activity.VideoViewPlayingActivity;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.gk.women.R;
import com.tencent.qcloud.suixinbo.model.CurLiveInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.server.StubServer;

import static com.coder.kzxt.TestSupport.signIn;
import static com.coder.kzxt.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: category browse, search, all live lessons, my courses and the selected/paid lists. */
@RunWith(RobolectricTestRunner.class)
public class CourseListsTest {
    /**
     * Read once when the class loads, before any test changes the address, so fresh and restore
     * always have the real value to put back.
     */
    static final String BASE = Constants.BASE_URL;
    final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        // The server is started once for the whole class; each test then begins with
        // StubServer.reset in fresh.
        StubServer.ensureStarted();
    }

    @Before
    public void fresh() {
        StubServer.reset();
        // Also set before each test, in case a test that failed part way left the unreachable
        // address in place.
        Constants.BASE_URL = BASE;
    }

    @After
    public void restore() {
        // JUnit runs this even when a test throws, so a broken address never reaches the next test
        // class.
        Constants.BASE_URL = BASE;
    }

    // ---- jobs ----

    @Test
    public void categoryListsItsCoursesAndFiltersBySubCategory() throws Exception {
        // The category screen is opened from the home screen's life entry, so its intent carries
        // whatever extras the home screen sets.
        AllKindsActivity a = open(AllKindsActivity.class, fromHome(R.id.life, -1));
        assertEquals("职业技能", text(a, R.id.title));
        ListView list = courseList(a);
        // titles skips position 0, the list header, so the string holds only the course rows.
        until(() -> titles(list).equals("[母婴护理基础, 家政服务员线下培训, 母婴护理师进阶培训]"));
        View drop = a.findViewById(R.id.title_selectLay);
        ListView sub = (ListView) drop.findViewById(R.id.listview);
        until(() -> sub.getCount() == 4); // 全部, then the children of 职业技能
        a.findViewById(R.id.title).performClick();
        assertEquals(View.VISIBLE, drop.getVisibility());
        // Position 2 is the second child category, since position 0 is the all entry; picking it
        // renames the title and closes the drop-down.
        clickItem(sub, 2);
        assertEquals("家政服务", text(a, R.id.title));
        assertEquals(View.GONE, drop.getVisibility());
        until(() -> titles(list).equals("[家政服务员线下培训]"));
        // Position 1 is the first course below the header, and a training course opens its detail
        // page rather than the player.
        clickItem(list, 1);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(TraningInfoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("104", i.getStringExtra("courseId"));
        assertEquals("0", i.getStringExtra("publicCourse"));
        clickItem(sub, 0); // 全部
        // Picking the all entry reloads the whole category, so its first course is back at
        // position 1 and opens the player with its tree id and name.
        until(() -> titles(list).startsWith("[母婴护理基础"));
        clickItem(list, 1);
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoViewPlayingActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("102", i.getStringExtra("treeid"));
        assertEquals("母婴护理基础", i.getStringExtra("tree_name"));
    }

    @Test
    public void searchFindsCoursesAndClassesAndReusesHistory() throws Exception {
        // The search screen is opened from the home screen's right image.
        AllCourseSearch_Activity a = open(AllCourseSearch_Activity.class, fromHome(R.id.rightImage, -1));
        assertEquals(app.getString(R.string.no_search_history), text(a, R.id.searchhistory_noinfo));
        search(a, "护理");
        ListView results = results(a);
        until(() -> results.getCount() == 2);
        // row builds the view from the adapter, so performClick runs the listener the adapter set
        // on that row, not the list's item click.
        View row = row(results, 1);
        assertEquals("母婴护理师进阶培训", text(row, R.id.boutique_course_name));
        row.performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(TraningInfoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("107", i.getStringExtra("courseId"));
        // the class search, picked in the type drop-down
        a.findViewById(R.id.typeText).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.typeLay).getVisibility());
        a.findViewById(R.id.typeLay_class).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.typeLay).getVisibility());
        assertEquals("班级", text(a, R.id.typeText));
        search(a, "绘本");
        // Also waits for the row type, because the old course results had two rows as well and the
        // count alone could match too early.
        until(() -> results(a).getCount() == 2 && type(results(a)).equals("class"));
        assertEquals("绘本一班", text(row(results(a), 0), R.id.class_name_text));
        assertEquals("2人", text(row(results(a), 0), R.id.class_numm_tx));
        row(results(a), 0).performClick();
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(Class_Particulars_Activity.class.getName(), i.getComponent().getClassName());
        assertEquals("501", i.getStringExtra("classId"));
        // the history shows the newest first; a tap on an entry searches it again
        ((AutoCompleteTextView) a.findViewById(R.id.edit_search)).setText("");
        ListView history = (ListView) a.findViewById(R.id.search_listview);
        // Emptying the search box brings back the history panel.
        assertEquals(View.VISIBLE, a.findViewById(R.id.searchhistory_ly).getVisibility());
        assertEquals("绘本", text(row(history, 0), R.id.searchhistory_text));
        a.findViewById(R.id.typeText).performClick();
        // Switches back to course search before tapping a history entry, so the old keyword is
        // searched as a course.
        a.findViewById(R.id.typeLay_course).performClick();
        row(history, 1).performClick();
        until(() -> results(a).getCount() == 2 && type(results(a)).equals("normal"));
        assertEquals("母婴护理基础", text(row(results(a), 0), R.id.boutique_course_name));
        // The stored string is oldest first, each entry followed by a comma. Searching an entry
        // again moves it to the end, and the history list shows that end at the top.
        assertEquals("绘本,护理,", history(a));
    }

    @Test
    public void allLiveLessonsOpenTheLiveRoomOrTheLogin() throws Exception {
        // fromHome in row mode: position 2 of the home list and the more-live view inside that
        // row.
        LiveLesson_SeeMore_Activity guest = open(LiveLesson_SeeMore_Activity.class, fromHome(2, R.id.more_live_ly));
        ListView list = (ListView) ((PullToRefreshBase<?>) guest.findViewById(R.id.pullListView)).getRefreshableView();
        until(() -> list.getCount() == 3);
        assertEquals("直播", text(guest, R.id.title));
        assertEquals("第一讲 学会倾听孩子", text(row(list, 0), R.id.course_name_text));
        assertEquals("讲师: 周老师", text(row(list, 0), R.id.teacher_name));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.type_image1).getVisibility());
        // A guest tapping a lesson is sent to the login screen.
        row(list, 0).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        // a pull-down reloads; when it fails the retry view and a toast show
        Constants.BASE_URL = "http://127.0.0.1:1/Mobile/Index/";
        ((PullToRefreshBase<?>) guest.findViewById(R.id.pullListView)).doPullRefreshing(true, 0);
        until(() -> guest.findViewById(R.id.load_fail_layout).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.net_inAvailable), ShadowToast.getTextOfLatestToast());
        Constants.BASE_URL = BASE;
        guest.findViewById(R.id.load_fail_button).performClick();
        // A retry with the real address restored shows the list again with all three lessons.
        until(() -> list.getVisibility() == View.VISIBLE && list.getCount() == 3);

        signIn("student");
        main(); // the main screen logs in to the live chat
        // Opening the live room needs the live chat login, so the test waits for the main screen
        // to finish it.
        until(() -> new PublicUtils(app).getIsImLogin());
        LiveLesson_SeeMore_Activity a = open(LiveLesson_SeeMore_Activity.class, new Intent());
        ListView rows = (ListView) ((PullToRefreshBase<?>) a.findViewById(R.id.pullListView)).getRefreshableView();
        until(() -> rows.getCount() == 3);
        row(rows, 0).performClick();
        // The live room is started for a result, with request code 10.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(VideoLiveActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(10, r.requestCode);
        assertEquals("301", r.intent.getStringExtra("liveLessonId"));
        assertTrue(r.intent.getBooleanExtra("isLive", false));
        // The host id and room number are set on CurLiveInfo before the room starts.
        assertEquals("gk_2001", CurLiveInfo.getHostID());
        assertEquals(301, CurLiveInfo.getRoomNum());
        row(rows, 1).performClick(); // about to begin: off Wi-Fi the data use is confirmed first
        // The branch covers both network states: a confirm dialog is accepted when one is shown,
        // and skipped otherwise.
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("302", shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("liveLessonId"));
        // Clears the recorded dialogs, so the next assertion can only see a dialog raised by the
        // result.
        ShadowDialog.reset();
        // Delivers result code 6013 from the live room; the screen is expected to answer with a
        // dialog.
        shadowOf(a).receiveResult(r.intent, 6013, null);
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aRecycledLiveRowShowsItsOwnLessonsStatus() throws Exception {
        LiveLesson_SeeMore_Activity a = open(LiveLesson_SeeMore_Activity.class, new Intent());
        ListView list = (ListView) ((PullToRefreshBase<?>) a.findViewById(R.id.pullListView)).getRefreshableView();
        until(() -> list.getCount() == 3);
        // Handing position 0 the view built for position 1 mimics a recycled row; the status views
        // must be reset for the live lesson.
        View live = list.getAdapter().getView(0, row(list, 1), list); // the about-to-begin row's view, reused
        assertEquals(View.VISIBLE, live.findViewById(R.id.type_image).getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.type_image1).getVisibility());
        // The same view reused again for position 2 must show the not-started image.
        View later = list.getAdapter().getView(2, live, list);
        assertEquals(R.drawable.live_no_start,
                shadowOf(((ImageView) later.findViewById(R.id.type_image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void myCoursesShowPaidAndFreeGroupsAndTheFilter() throws Exception {
        signIn("student");
        My_Course_Activity a = open(My_Course_Activity.class, fromMeMenu());
        ExpandableListView ex = myList(a);
        until(() -> ex.getExpandableListAdapter() != null && ex.getVisibility() == View.VISIBLE);
        ExpandableListAdapter ad = ex.getExpandableListAdapter();
        assertEquals(2, ad.getGroupCount());
        assertEquals(app.getString(R.string.pay_course), ad.getGroup(0));
        assertEquals(1, ad.getChildrenCount(0));
        assertEquals(3, ad.getChildrenCount(1)); // 101, 104 and 105 are free
        // A null convertView gives a freshly inflated child view.
        View paid = ad.getChildView(0, 0, true, null, ex);
        assertEquals("时长：120分钟 | ", text(paid, R.id.time_length));
        // Child 1 of the free group is a training course, so it opens the training detail page.
        ad.getChildView(1, 1, false, null, ex).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(TraningInfoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("104", i.getStringExtra("courseId"));
        paid.performClick();
        i = shadowOf(a).getNextStartedActivity();
        assertEquals("102", i.getStringExtra("treeid"));
        assertEquals("母婴护理基础", i.getStringExtra("tree_name"));
        // the title opens the filter: all courses lists the public ones
        a.findViewById(R.id.title).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.title_selectLay).getVisibility());
        // Position 1 of the filter is all courses.
        clickItem((ListView) a.findViewById(R.id.listview), 1);
        assertEquals(app.getString(R.string.all_course), text(a, R.id.title));
        // Waits for a new adapter first, so the next condition is not checked against the old one.
        until(() -> ex.getExpandableListAdapter() != ad);
        until(() -> ex.getExpandableListAdapter().getGroupCount() == 1
                && "VR全景课堂：走进月子中心".equals(((Map<?, ?>) ex.getExpandableListAdapter().getChild(0, 0)).get("name")));
    }

    @Test
    public void selectedAndPaidCoursesOpenFromMyCourses() throws Exception {
        signIn("student");
        My_Course_Activity my = open(My_Course_Activity.class, new Intent());
        ListView drop = (ListView) my.findViewById(R.id.listview);
        // The drop-down has six entries; positions 3, 4 and 5 open the selected list, the paid
        // list and the training screen.
        assertEquals(6, drop.getCount());
        clickItem(drop, 3);
        Intent i = shadowOf(my).getNextStartedActivity();
        assertEquals(AllClassifyCourseActivity.class.getName(), i.getComponent().getClassName());
        AllClassifyCourseActivity a = open(AllClassifyCourseActivity.class, i);
        assertEquals(app.getString(R.string.optional_course), text(a, R.id.title));
        ListView list = (ListView) ((PullToRefreshBase<?>) a.findViewById(R.id.pullToRefreshView)).getRefreshableView();
        until(() -> list.getAdapter() != null && list.getCount() == 5);
        View train = null;
        // The training row is found by its title, so the test does not depend on the order of the
        // five rows.
        for (int k = 0; k < 5; k++) {
            View v = row(list, k); // every row has a type for the adapter
            if (text(v, R.id.course_name_text).equals("家政服务员线下培训")) {
                train = v;
            }
        }
        assertEquals("时长：960分钟", text(train, R.id.length));
        assertEquals("积分：40", text(train, R.id.point));
        train.performClick();
        assertEquals("104", shadowOf(a).getNextStartedActivity().getStringExtra("courseId"));

        clickItem(drop, 4);
        // The drop-down of the first screen still works while the list screen is open, since both
        // activities are built separately.
        AllClassifyCourseActivity paid = open(AllClassifyCourseActivity.class, shadowOf(my).getNextStartedActivity());
        assertEquals(app.getString(R.string.self_course), text(paid, R.id.title));
        ListView pl = (ListView) ((PullToRefreshBase<?>) paid.findViewById(R.id.pullToRefreshView)).getRefreshableView();
        until(() -> pl.getAdapter() != null && pl.getCount() == 1);
        assertEquals("母婴护理基础", text(row(pl, 0), R.id.course_name_text));
        clickItem(drop, 5);
        assertEquals(TraningActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void coinCoursesPageOnReopenableAndALateLoadLeavesThePickedList() throws Exception {
        // signIn returns the user's data, which buy needs for the uid.
        JSONObject d = signIn("student");
        buy(d, "101", "10121");
        buy(d, "103", "10313");
        // One course per page, so the two courses bought with coins need a pull-up to show both.
        StubServer.pageSize(1);
        My_Course_Activity a = open(My_Course_Activity.class, new Intent());
        ExpandableListView ex = myList(a);
        until(() -> ex.getExpandableListAdapter() != null);
        ListView drop = (ListView) a.findViewById(R.id.listview);
        // Position 2 of the drop-down is the coin list.
        clickItem(drop, 2);
        until(() -> ex.getExpandableListAdapter().getGroupCount() == 1);
        ExpandableListAdapter coins = ex.getExpandableListAdapter();
        // Each group row's own control toggles the group.
        coins.getGroupView(0, false, null, ex).findViewById(R.id.ex_ly).performClick();
        assertTrue(ex.isGroupExpanded(0));
        TestSupport.pullUp(ex);
        until(() -> ex.getExpandableListAdapter().getGroupCount() == 2);
        assertFalse(ex.isGroupExpanded(0)); // all start collapsed, each with its control to open it
        View first = ex.getExpandableListAdapter().getGroupView(0, false, null, ex);
        assertEquals("幼儿绘本精读", text(first, R.id.course_name_text));
        assertEquals(View.VISIBLE, first.findViewById(R.id.ex_ly).getVisibility());

        // Background loads are held here and released one at a time by index, so the two loads
        // below can be finished in reverse order. The finally block restores normal running for
        // later tests.
        TestSupport.HeldTasks held = new TestSupport.HeldTasks();
        try {
            clickItem(drop, 2); // the coin list loads again
            clickItem(drop, 1); // and all courses are picked before it is in
            // The later all-courses load finishes first and must be shown.
            held.run(1);
            until(() -> ex.getExpandableListAdapter().getGroupCount() == 1
                    && "VR全景课堂：走进月子中心".equals(((Map<?, ?>) ex.getExpandableListAdapter().getChild(0, 0)).get("name")));
            ExpandableListAdapter all = ex.getExpandableListAdapter();
            // The stale coin load finishes last; assertSame checks that it did not replace the
            // picked list or hide it.
            held.run(0);
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(all, ex.getExpandableListAdapter());
            assertEquals(View.VISIBLE, ex.getVisibility());
        } finally {
            held.restore();
        }
    }

    // ---- rules ----

    @Test
    public void emptySubCategoryFallsBackToTheWeeklyPicks() throws Exception {
        // Opened with an intent of its own, giving the group id and the category name directly.
        AllKindsActivity a = open(AllKindsActivity.class,
                new Intent().putExtra("GroupId", "2").putExtra("major_name", "职业技能"));
        ListView list = courseList(a);
        // Four rows: the header and three courses.
        until(() -> list.getCount() == 4);
        ListView sub = (ListView) a.findViewById(R.id.title_selectLay).findViewById(R.id.listview);
        until(() -> sub.getCount() == 4);
        clickItem(sub, 3); // 养老护理 has no course
        until(() -> titles(list).equals("[幼儿绘本精读, 母婴护理基础, VR全景课堂：走进月子中心, 家政服务员线下培训]"));
        // The fall-back list marks its first row with the picks header.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.head_ly).getVisibility());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.you_like_tx).getVisibility());
        // a failed load hides the list; a retry that falls back shows the picks again
        Constants.BASE_URL = "http://127.0.0.1:1/Mobile/Index/";
        // The same empty sub-category is picked again while the address is broken.
        clickItem(sub, 3);
        until(() -> a.findViewById(R.id.load_fail_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        Constants.BASE_URL = BASE;
        a.findViewById(R.id.load_fail_button).performClick();
        // Five rows this time: the header and the four picks.
        until(() -> list.getVisibility() == View.VISIBLE && list.getCount() == 5);
        clickItem(list, 1);
        assertEquals("101", shadowOf(a).getNextStartedActivity().getStringExtra("treeid"));
        clickItem(list, 4); // a training among the picks opens its page with its id and title
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(TraningInfoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("104", i.getStringExtra("courseId"));
        assertEquals("家政服务员线下培训", i.getStringExtra("title"));
    }

    @Test
    public void onlyBackClosesTheDropDownThenTheCategoryScreen() throws Exception {
        AllKindsActivity a = open(AllKindsActivity.class, fromHome(R.id.life, -1));
        // A key other than back is ignored and leaves the screen open.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(a.isFinishing());
        a.findViewById(R.id.title).performClick();
        // With the drop-down open, back is consumed to close it and does not finish the screen.
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, a.findViewById(R.id.title_selectLay).getVisibility());
        assertFalse(a.isFinishing());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void selectedCoursesCanBeRetriedAfterEachFailure() throws Exception {
        signIn("student");
        My_Course_Activity my = open(My_Course_Activity.class, new Intent());
        clickItem((ListView) my.findViewById(R.id.listview), 3);
        Constants.BASE_URL = "http://127.0.0.1:1/Mobile/Index/";
        // The address is broken before the screen opens, so its very first load fails.
        AllClassifyCourseActivity a = open(AllClassifyCourseActivity.class, shadowOf(my).getNextStartedActivity());
        ListView list = (ListView) ((PullToRefreshBase<?>) a.findViewById(R.id.pullToRefreshView)).getRefreshableView();
        View retry = a.findViewById(R.id.load_fail_button);
        until(() -> a.findViewById(R.id.load_fail_layout).getVisibility() == View.VISIBLE);
        retry.performClick(); // fails again: the retry button is back
        until(() -> a.findViewById(R.id.load_fail_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // Keeps the adapter shown during the failure, so the test can check that success puts in a
        // new adapter.
        android.widget.ListAdapter shown = list.getAdapter();
        Constants.BASE_URL = BASE;
        retry.performClick();
        until(() -> list.getAdapter() != shown && list.getCount() == 5);
        assertEquals(0, shown.getCount()); // the rows were not added under the shown list without a notice
    }

    @Test
    public void emptyKeywordIsRefusedAndHistoryKeepsEachEntry() throws Exception {
        AllCourseSearch_Activity a = open(AllCourseSearch_Activity.class, new Intent());
        // A keyword of spaces only must start no load and add nothing to the history.
        search(a, "   ");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.findViewById(R.id.jiazai_layout).getVisibility());
        assertEquals("", history(a));
        search(a, "母婴护理");
        until(() -> results(a).getCount() == 2);
        search(a, "护理"); // ends like the first entry: both stay
        until(() -> history(a).equals("母婴护理,护理,"));
        search(a, "母婴护理");
        until(() -> history(a).equals("护理,母婴护理,"));
        // A keyword with no match shows the no-content note in the history area.
        search(a, "没有这门课");
        until(() -> a.findViewById(R.id.searchhistory_note_noinfo).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.found_no_content), text(a, R.id.searchhistory_noinfo));
        // paging: one page of results, so a pull-up asks for nothing more and ends scroll loading
        search(a, "课");
        until(() -> results(a).getCount() == 2 && a.findViewById(R.id.jiazai_layout).getVisibility() == View.GONE);
        PullToRefreshBase<?> pull = (PullToRefreshBase<?>) a.findViewById(R.id.pullRefresh);
        // The footer with the pull hint is the wrapper's last child.
        assertEquals(app.getString(R.string.pull_to_load_no_more), text(pull.getChildAt(pull.getChildCount() - 1), R.id.pull_tip_text));
        ((AutoCompleteTextView) a.findViewById(R.id.edit_search)).setText("");
        ListView history = (ListView) a.findViewById(R.id.search_listview);
        assertEquals(4, history.getCount());
        // Deleting one entry keeps the others in their stored order.
        row(history, 0).findViewById(R.id.searchhistory_img).performClick(); // deletes "课"
        assertEquals("护理,母婴护理,没有这门课,", history(a));
        // Clearing the whole history empties the stored string and shows the no-history note.
        a.findViewById(R.id.searchhistory_delete).performClick();
        assertEquals(app.getString(R.string.clear_success), ShadowToast.getTextOfLatestToast());
        assertEquals("", history(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.searchhistory_note_noinfo).getVisibility());
    }

    @Test
    public void keywordWithASpaceIsSearchedWhole() throws Exception {
        AllCourseSearch_Activity a = open(AllCourseSearch_Activity.class, new Intent());
        // The space is kept inside the keyword, so only a course matching the whole phrase is
        // found.
        search(a, "培训 理论");
        until(() -> results(a).getCount() > 0);
        assertEquals(1, results(a).getCount());
        assertEquals("家政服务员线下培训", text(row(results(a), 0), R.id.boutique_course_name));
    }

    @Test
    public void failedLoadMoreKeepsTheResultsAndThatPageLoadsNextTime() throws Exception {
        StubServer.pageSize(1); // 母婴护理基础 and 母婴护理师进阶培训: a page each
        AllCourseSearch_Activity a = open(AllCourseSearch_Activity.class, new Intent());
        search(a, "母婴护理");
        ListView list = results(a);
        until(() -> list.getCount() == 1);
        Constants.BASE_URL = "http://127.0.0.1:1/Mobile/Index/";
        // A pull-up with the address broken must keep the one result shown and give the network
        // toast.
        TestSupport.pullUp(list);
        until(() -> app.getString(R.string.net_inAvailable).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.pullRefresh).getVisibility());
        assertEquals(1, list.getCount());
        Constants.BASE_URL = BASE;
        // With the address back, the same pull-up loads the page that failed.
        TestSupport.pullUp(list);
        until(() -> list.getCount() == 2);
        assertEquals("母婴护理师进阶培训", text(row(list, 1), R.id.boutique_course_name));
    }

    @Test
    public void goldCoinLessonsOpenTheirPlayer() throws Exception {
        buy(signIn("student"), "101", "10121");
        My_Course_Activity a = open(My_Course_Activity.class, new Intent());
        ExpandableListView ex = myList(a);
        until(() -> ex.getExpandableListAdapter() != null);
        clickItem((ListView) a.findViewById(R.id.listview), 2);
        until(() -> ex.getExpandableListAdapter().getGroupCount() == 1
                && ex.getExpandableListAdapter().getChildrenCount(0) == 1);
        ExpandableListAdapter ad = ex.getExpandableListAdapter();
        assertEquals("幼儿绘本精读", text(ad.getGroupView(0, false, null, ex), R.id.course_name_text));
        View lesson = ad.getChildView(0, 0, true, null, ex);
        assertEquals("共读的节奏", text(lesson, R.id.catalogue_content_title));
        // The tap goes to the lesson's content layout, where the row's own listener is set.
        lesson.findViewById(R.id.catalogue_content_layout).performClick();
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog) { // not on Wi-Fi: confirm the data use
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoViewPlayingActivity.class.getName(), i.getComponent().getClassName());
        // The player is told flag offline, and the lesson title is passed as tree_name while
        // treename stays unset.
        assertEquals("offline", i.getStringExtra("flag"));
        assertEquals("共读的节奏", i.getStringExtra("tree_name"));
        assertNull(i.getStringExtra("treename"));
    }

    // ---- helpers ----

    /** Buys the lesson with gold coins for the signed-in user d. */
    static void buy(JSONObject d, String courseId, String lessonId) throws Exception {
        PublicUtils pu = new PublicUtils(RuntimeEnvironment.getApplication());
        // Buys through the app's own upload helper, passing the user's uid and the stored device
        // id and tokens.
        String bought = new CCM_File_down_up().exchargeCoinAction(BASE + "exchargeCourseWithGoldAction?", courseId, lessonId, "0",
                String.valueOf(d.getInt("uid")), pu.getImeiNum(), pu.getOauth_token(), pu.getOauth_token_secret());
        // The reply is decoded with Decrypt_Utils before it is parsed, and the purchase must
        // report code 1000.
        assertEquals("1000", new JSONObject(Decrypt_Utils.decode("w2y0z1cx", bought)).getString("code"));
    }

    static <T extends Activity> T open(Class<T> cls, Intent i) {
        // setup takes the activity through create, start, resume and visible, so its views and
        // first loads are in place.
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    static MainBottomTabPagerActivity main() {
        return open(MainBottomTabPagerActivity.class, new Intent().putExtra("from", "main"));
    }

    static <F extends Fragment> F fragment(FragmentActivity a, Class<F> cls) {
        // Returns the first fragment of the class and fails the test when there is none.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Clicks a view of the home (id), or a view inside list position id (inRow); returns what it starts. */
    static Intent fromHome(int id, int inRow) throws Exception {
        MainBottomTabPagerActivity m = main();
        RoleFragment home = fragment(m, RoleFragment.class);
        ListView list = (ListView) ((PullToRefreshBase<?>) home.getView().findViewById(R.id.pull_reshview)).getRefreshableView();
        // Waits for the home list to load and for the life label to be filled.
        until(() -> list.getCount() > 2 && !"".equals(text(home.getView(), R.id.lifeTv)));
        // In row mode id is a list position, so the test waits until that row contains the view to
        // click.
        until(() -> inRow == -1 || row(list, id).findViewById(inRow) != null);
        if (inRow == -1) {
            home.getView().findViewById(id).performClick();
        } else {
            row(list, id).findViewById(inRow).performClick();
        }
        // getNextStartedActivity also removes the intent, so each started activity is read only
        // once.
        Intent i = shadowOf(m).getNextStartedActivity();
        assertNotNull(i);
        return i;
    }

    /** Opens "my courses" from the me menu; returns what it starts. */
    static Intent fromMeMenu() {
        MainBottomTabPagerActivity m = main();
        fragment(m, PersonCentreFragment.class).getView().findViewById(R.id.sliding_my_course_layout).performClick();
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(My_Course_Activity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    static ListView courseList(AllKindsActivity a) throws Exception {
        // The course list fragment is added after the screen starts, so the test waits for it
        // before looking up its list.
        until(() -> !a.getSupportFragmentManager().getFragments().isEmpty());
        return (ListView) fragment(a, Course_List_First_Fragment.class).getView().findViewById(R.id.listview);
    }

    static ExpandableListView myList(Activity a) {
        return (ExpandableListView) ((PullToRefreshBase<?>) a.findViewById(R.id.my_listview)).getRefreshableView();
    }

    static ListView results(Activity a) {
        return (ListView) ((PullToRefreshBase<?>) a.findViewById(R.id.pullRefresh)).getRefreshableView();
    }

    /** All rows in view, the list tells its scroll listener that a scroll came to rest (as at the end of a swipe). */
    static void search(Activity a, String keyword) {
        ((AutoCompleteTextView) a.findViewById(R.id.edit_search)).setText(keyword);
        // Clicks the screen's own search button rather than sending an enter key.
        a.findViewById(R.id.searchText).performClick();
    }

    String history(Activity a) {
        // Mode 0 is MODE_PRIVATE; an empty string means nothing has been stored.
        return a.getSharedPreferences("search_allcoursehistory", 0).getString("coursehistory", "");
    }

    /** The titles of a course list below its header. */
    static String titles(ListView l) {
        List<String> t = new ArrayList<>();
        // Starts at 1 to skip the header item at position 0.
        for (int k = 1; k < l.getCount(); k++) {
            t.add(String.valueOf(((Map<?, ?>) l.getItemAtPosition(k)).get("name")));
        }
        return t.toString();
    }

    /** The type of the first result row. */
    static String type(ListView l) {
        return String.valueOf(((Map<?, ?>) l.getItemAtPosition(0)).get("type"));
    }

    static View row(AdapterView<?> l, int k) {
        // A null convertView builds a fresh row each call, so it is not one of the list's
        // on-screen children, and its listeners are the ones getView set.
        return l.getAdapter().getView(k, null, l);
    }

    static void clickItem(AdapterView<?> l, int k) {
        // The position is passed as the id too. Idling the main looper afterwards runs the work
        // the click posted before the test checks the result.
        l.performItemClick(row(l, k), k, k);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
