/*
 * Robolectric tests drive the home fragment (RoleFragment) inside MainBottomTabPagerActivity
 * against StubServer. Each test builds the activity through start(), waits with until() for the
 * asynchronous loads, then checks views, adapters, started intents, dialogs, toasts and
 * notifications. Constants.BASE_URL is a shared static field. Some tests point it at an address
 * that refuses connections to force the fail paths, and fresh() and restore() put it back around
 * every test. The helpers unwrap the pull-to-refresh ListView and its header-wrapping adapter to
 * read the MainEntity rows, so row indexes are offset by the single header view.
 */
package com.coder.kzxt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.coder.kzxt.activity.AllClassifyCourseActivity;
import com.coder.kzxt.activity.AllCourseSearch_Activity;
import com.coder.kzxt.activity.AllKindsActivity;
import com.coder.kzxt.activity.ChatListHistoryActivity;
import com.coder.kzxt.activity.ChatNewActivity;
import com.coder.kzxt.activity.CourseDetailTeacherActivity;
import com.coder.kzxt.activity.LiveLesson_SeeMore_Activity;
import com.coder.kzxt.activity.LoginActivity;
import com.coder.kzxt.activity.MainBottomTabPagerActivity;
import com.coder.kzxt.activity.RoleFragment;
import com.coder.kzxt.activity.SignManageActivityNew;
import com.coder.kzxt.activity.TextView_Link_Activity;
import com.coder.kzxt.activity.TraningInfoActivity;
import com.coder.kzxt.activity.VideoLiveActivity;
import com.coder.kzxt.activity.VideoViewPlayingActivity;
import com.coder.kzxt.entity.CourseClassBean;
import com.coder.kzxt.entity.MainEntity;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Cache;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.UILApplication;
import com.gk.women.R;
import com.jauker.widget.BadgeView;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.coder.kzxt.TestSupport.deliver;
import static com.coder.kzxt.TestSupport.signIn;
import static com.coder.kzxt.TestSupport.until;
import static org.robolectric.Shadows.shadowOf;

/** The home tab (RoleFragment) in the main screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    /**
     * Captured once when the class loads, before any test rewrites BASE_URL. It is the value every
     * redirect is undone to, and login() builds its URL from it, so that call reaches the server
     * even while the field is redirected.
     */
    private static final String BASE = Constants.BASE_URL;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced by each start(). Tests that start the screen a second time first run
     * pause().stop().destroy() on the old controller, so the old fragment is torn down before the
     * new load begins.
     */
    private ActivityController<MainBottomTabPagerActivity> ctl;
    /**
     * Set by start() to the RoleFragment that the new activity's fragment manager holds. view()
     * and every row helper read through it.
     */
    private RoleFragment home;

    @BeforeClass
    public static void server() {
        // Started once for the whole class. The per-test reset in fresh() clears what the server
        // holds between tests.
        StubServer.ensureStarted();
    }

    @Before
    public void fresh() {
        // BASE_URL is static. A test that stopped while redirected would otherwise leave the next
        // test talking to the failing address, so the field is restored both here and after each
        // test.
        StubServer.reset();
        Constants.BASE_URL = BASE;
    }

    @After
    public void restore() {
        // Restoring after the test as well covers a test that failed between a redirect and its
        // own restore.
        Constants.BASE_URL = BASE;
    }

    // ---- jobs ----

    @Test
    public void feedShowsBannersCategoriesAndCourses() throws Exception {
        start();
        // The feed arrives asynchronously. The test waits for data rows and for the three children
        // of viewGroup before it checks the header texts, which are filled from the same reply.
        until(() -> rows().size() > 0 && ((ViewGroup) view(R.id.viewGroup)).getChildCount() == 3);
        assertEquals(View.VISIBLE, view(R.id.pull_reshview).getVisibility());
        assertEquals(3 * 10000, ((android.support.v4.view.ViewPager) view(R.id.viewpager)).getCurrentItem());
        assertEquals("学前教育", text(R.id.knowledgeTv));
        assertEquals("职业技能", text(R.id.lifeTv));
        assertEquals("VR体验", text(R.id.familyTv));
        // projects, live lessons, trainings, paid courses, then one grid row per category
        assertEquals("[11, 0, 2, 3, 5, 6, 7]", types().toString());
        // Index 4 is the first category grid row. With types [11, 0, 2, 3, 5, 6, 7], position 4
        // holds type 5, right after the four fixed rows.
        assertEquals("幼儿绘本精读", rows().get(4).getArrayList().get(0).get("title"));
        layoutAll(list()); // every row type gets its view (a pay course row included)
        // A successful load writes the feed to Cache under "main_cache". The next test starts from
        // that cache while the network fails.
        assertNotNull(Cache.get(app).getAsJSONObject("main_cache").getJSONArray("categoryCourse"));
        // The data-row count is saved so the test can show that the failed pull-down removed
        // nothing.
        int before = rows().size();
        // a pull-down that fails keeps the rows and shows the retry bar, not the full fail view
        Constants.BASE_URL = "http://127.0.0.1:1/Mobile/Index/";
        ((PullToRefreshBase<?>) view(R.id.pull_reshview)).doPullRefreshing(true, 0);
        // Only the slim retry bar is awaited. The assertion after it shows that the full-screen
        // fail view stays hidden when rows already exist.
        until(() -> view(R.id.load_fail_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.load_fail_view).getVisibility());
        // getAdapter() returns the HeaderViewListAdapter, whose count includes the one header
        // view. Subtracting 1 compares data rows only.
        assertEquals(before, list().getAdapter().getCount() - 1);
    }

    @Test
    public void nextStartShowsCachedFeedAndRetryReloads() throws Exception {
        start();
        until(() -> rows().size() > 0);
        int n = rows().size();
        // The first screen is destroyed so it cannot react to later replies. The redirect is set
        // before the second start, so the second load can only fail.
        ctl.pause().stop().destroy();
        Constants.BASE_URL = "http://127.0.0.1:1/Mobile/Index/";
        start();
        assertEquals(n, rows().size()); // drawn from "main_cache" before any reply
        assertEquals("学前教育", text(R.id.knowledgeTv));
        // Cached rows are already drawn, yet the failing first load still switches to the full
        // fail view and hides the list. The pull-down case above behaves differently.
        until(() -> view(R.id.load_fail_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.pull_reshview).getVisibility());
        // Restored before the retry click, so the reload reaches the server again.
        Constants.BASE_URL = BASE;
        view(R.id.load_fail_button).performClick();
        until(() -> view(R.id.pull_reshview).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.load_fail_layout).getVisibility());
        // The reload returns the same number of rows as the first live load in this test.
        assertEquals(n, rows().size());
    }

    @Test
    public void navigationOpensEachScreenWithItsExtras() throws Exception {
        start();
        // Navigation needs the header circles, which come with the feed, so the test waits for
        // them as well as for the rows.
        until(() -> rows().size() > 0 && ((ViewGroup) view(R.id.viewGroup)).getChildCount() == 3);
        click(R.id.rightImage);
        assertEquals(AllCourseSearch_Activity.class.getName(), next().getComponent().getClassName());
        // No user is signed in here, so the second top-right icon leads to LoginActivity with from
        // "mainfragment_down" instead of its own screen.
        click(R.id.rightImage2);
        Intent i = next();
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("mainfragment_down", i.getStringExtra("from"));
        // Each header circle opens AllKindsActivity with its category's GroupId and name. The life
        // circle below is checked only for its name.
        click(R.id.knowledge);
        i = next();
        assertEquals(AllKindsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("1", i.getStringExtra("GroupId"));
        assertEquals("学前教育", i.getStringExtra("major_name"));
        click(R.id.life);
        assertEquals("职业技能", next().getStringExtra("major_name"));

        // row(4) matches rows().get(4), the first category. Its "more" link reuses that category's
        // GroupId "1".
        View category = row(4);
        category.findViewById(R.id.more_boutique_ly).performClick();
        assertEquals("1", next().getStringExtra("GroupId"));
        // The course grid reacts through an item-click listener, so clickItem() is used. The row
        // lists further down use clickRow().
        clickItem((AdapterView<?>) category.findViewById(R.id.boutique_gv), 0);
        i = next();
        assertEquals(VideoViewPlayingActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("online", i.getStringExtra("flag"));
        assertEquals("101", i.getStringExtra("treeid"));
        assertEquals("幼儿绘本精读", i.getStringExtra("tree_name"));
        // The picture extra is the feed's relative path with Constants.URLHeader put in front of
        // it.
        assertEquals(Constants.URLHeader + "/Uploads/course/101.png", i.getStringExtra("pic"));
        assertEquals("0", i.getStringExtra("publicCourse"));

        // row(2) is the training row. Its course opens TraningInfoActivity with the course id and
        // the length from the feed, both as strings.
        clickRow((AdapterView<?>) row(2).findViewById(R.id.mylistview_boutique), 0);
        i = next();
        assertEquals(TraningInfoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("104", i.getStringExtra("courseId"));
        assertEquals("960", i.getStringExtra("timeLength"));

        View live = row(1);
        live.findViewById(R.id.more_live_ly).performClick();
        assertEquals(LiveLesson_SeeMore_Activity.class.getName(), next().getComponent().getClassName());
        clickRow((AdapterView<?>) live.findViewById(R.id.mylistview_livelesson), 0);
        // The test expects a live lesson tapped without a login to show only the "请先登录" toast.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        // row(0) is the projects row. Its items and its "more" link both open
        // TextView_Link_Activity with an article URL under URLHeader.
        View projects = row(0);
        clickItem((AdapterView<?>) projects.findViewById(R.id.boutique_gv), 0);
        i = next();
        assertEquals(TextView_Link_Activity.class.getName(), i.getComponent().getClassName());
        assertEquals(Constants.URLHeader + "/Content/Article/detailAction/id/1/code/all", i.getStringExtra("web_url"));
        // TestSupport.page loads the page at web_url. The test checks that the page's title
        // matches the project.
        assertTrue(TestSupport.page(i.getStringExtra("web_url")).contains("<title>春季育婴师培训项目</title>"));
        projects.findViewById(R.id.more_boutique_ly).performClick();
        assertEquals(Constants.URLHeader + "/Content/Article/categoryAction/categoryCode/project",
                next().getStringExtra("web_url"));

        // The banner pager's adapter is asked for the page after the current one, and that page's
        // view is clicked directly. The test expects it to carry the second banner's title.
        android.support.v4.view.ViewPager banner = (android.support.v4.view.ViewPager) view(R.id.viewpager);
        ((View) banner.getAdapter().instantiateItem(banner, banner.getCurrentItem() + 1)).performClick();
        i = next();
        assertEquals(TextView_Link_Activity.class.getName(), i.getComponent().getClassName());
        assertEquals("全景课堂上线", i.getStringExtra("title"));
    }

    @Test
    public void paidCourseRowShowsItsCoursesAndOpensTheirList() throws Exception {
        start();
        // More than three rows are needed before row(3), the paid-course row, exists.
        until(() -> rows().size() > 3);
        View pay = row(3);
        assertEquals("本科课程", ((TextView) pay.findViewById(R.id.type_text)).getText().toString());
        AdapterView<?> courses = (AdapterView<?>) pay.findViewById(R.id.mylistview_boutique);
        assertEquals(1, courses.getAdapter().getCount());
        clickRow(courses, 0);
        Intent i = next();
        assertEquals(VideoViewPlayingActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("102", i.getStringExtra("treeid"));
        assertEquals("母婴护理基础", i.getStringExtra("tree_name"));
        pay.findViewById(R.id.more_boutique_ly).performClick();
        i = next();
        assertEquals(AllClassifyCourseActivity.class.getName(), i.getComponent().getClassName());
        // getIntExtra returns the default 0 when the extra is absent, so 2 shows that the "more"
        // link set type explicitly.
        assertEquals(2, i.getIntExtra("type", 0));
    }

    @Test
    public void teacherSeesCoursesAndClassesAfterLoggingIn() throws Exception {
        start();
        until(() -> rows().size() > 0);
        // The plain list is laid out first, so its header views are attached there before the
        // teacher switch. The ancestor checks below depend on that.
        layoutAll(list());
        // logging in as a teacher reloads the home (LoginActivity sends 1 to the home handler)
        signIn("teacher");
        // The message is posted straight to the application handler, so the home reloads without
        // driving a real login screen.
        UILApplication.getInstance().getHandler().sendEmptyMessage(1);
        until(() -> view(R.id.pull_expandable_rfreshview).getVisibility() == View.VISIBLE
                && view(R.id.pull_reshview).getVisibility() == View.GONE);
        // getRefreshableView unwraps the pull-to-refresh container to the ExpandableListView that
        // holds the teacher's courses.
        ExpandableListView ex = (ExpandableListView) ((PullToRefreshBase<?>) view(R.id.pull_expandable_rfreshview)).getRefreshableView();
        layoutAll(ex);
        // the header (banner, circles) moved to this list and left the hidden one
        android.view.ViewParent p = view(R.id.viewpager).getParent();
        // The walk climbs parents from the banner pager until it reaches ex or runs out. If p ends
        // as null, the banner is not inside ex.
        while (p != null && p != ex) {
            p = p.getParent();
        }
        assertSame(ex, p);
        // Each child still in the hidden list has that list as its parent. Together with the check
        // above, this shows the header was moved, not left in both lists.
        for (int k = 0; k < list().getChildCount(); k++) {
            assertSame(list(), list().getChildAt(k).getParent());
        }
        assertEquals(View.VISIBLE, view(R.id.my_tea_course_ly).getVisibility());
        assertEquals(View.GONE, view(R.id.tea_course_no_info_ly).getVisibility());
        android.widget.ExpandableListAdapter ea = ex.getExpandableListAdapter();
        // Two groups means two courses. getGroupView with a null convertView builds a fresh group
        // view to inspect and click.
        assertEquals(2, ea.getGroupCount());
        View group = ea.getGroupView(0, false, null, ex);
        assertEquals("幼儿绘本精读", ((TextView) group.findViewById(R.id.course_name_text)).getText().toString());
        group.findViewById(R.id.course_ly).performClick();
        Intent i = next();
        assertEquals(CourseDetailTeacherActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("normal", i.getStringExtra("type"));
        assertNotNull(i.getSerializableExtra("Bean"));
        // ex_ly expands the group, while course_ly above opens the course. One group row carries
        // both actions.
        group.findViewById(R.id.ex_ly).performClick();
        assertTrue(ex.isGroupExpanded(0));
        assertEquals(2, ea.getChildrenCount(0));
        // Child 1 is the second class of course 0. Its bean must carry that course's teachers, as
        // the last assertion checks.
        View child = ea.getChildView(0, 1, true, null, ex);
        assertEquals("绘本二班", ((TextView) child.findViewById(R.id.class_tx)).getText().toString());
        child.findViewById(R.id.click_tx).performClick();
        i = next();
        assertEquals(SignManageActivityNew.class.getName(), i.getComponent().getClassName());
        CourseClassBean bean = (CourseClassBean) i.getSerializableExtra("bean");
        assertEquals(502, bean.getId());
        assertEquals("绘本二班", bean.getClassName());
        assertEquals("周老师", bean.getTeachersName()); // this course's teachers, not the next course's
    }

    @Test
    public void badgesShowNoticeAndChatCounts() throws Exception {
        // The user is signed in before start(), so the home loads with the notice count and the IM
        // connection.
        signIn("student");
        start();
        // badgeOver also checks that the BadgeView is wrapped in a FrameLayout beside its target.
        // The notice badge shows 3 once the reply arrives.
        BadgeView notice = badgeOver(R.id.notice_iv);
        until(() -> notice.getVisibility() == View.VISIBLE && "3".equals(notice.getText().toString()));
        BadgeView chat = badgeOver(R.id.chat_tx);
        deliver(TIMConversationType.C2C, "gk_2001", "gk_2001", "你好");
        until(() -> chat.getVisibility() == View.VISIBLE);
        // The chat badge shows the total unread over every conversation, summed by unread(), not
        // the count of one sender.
        assertEquals(String.valueOf(unread()), chat.getText().toString());
        // the chat list is opened from the home and a plain return hides the chat count
        click(R.id.chat_tx);
        org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(activity()).getNextStartedActivityForResult();
        assertEquals(ChatListHistoryActivity.class.getName(), r.intent.getComponent().getClassName());
        // Returning RESULT_CANCELED, a plain back press, is expected to hide the chat badge.
        shadowOf(activity()).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, chat.getVisibility());

        // a logged-in user on a mobile network confirms, then the live lesson opens for the host
        until(() -> new PublicUtils(app).getIsImLogin() && rows().size() > 1);
        View live = row(1);
        clickRow((AdapterView<?>) live.findViewById(R.id.mylistview_livelesson), 0);
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog) { // not on Wi-Fi: confirm the data use
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper runs the work posted by the dialog's positive button before
            // the started activity is read.
            shadowOf(Looper.getMainLooper()).idle();
        }
        r = shadowOf(activity()).getNextStartedActivityForResult();
        assertEquals(VideoLiveActivity.class.getName(), r.intent.getComponent().getClassName());
        // The live lesson is started for a result with request code 10. Its lesson id comes from
        // the feed's live row.
        assertEquals(10, r.requestCode);
        assertEquals("301", r.intent.getStringExtra("liveLessonId"));
    }

    @Test
    public void newChatMessageOnTheHomeIsNotified() throws Exception {
        signIn("student");
        start();
        deliver(TIMConversationType.C2C, "gk_2001", "gk_2001", "你好");
        // Robolectric's NotificationManager shadow keeps every posted notification, so the single
        // delivered message yields exactly one entry.
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        // The expected text is the sender id, a colon and the message, as in the chat list check
        // further down.
        assertEquals("gk_2001: 你好", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    @Test
    public void chatListShowsTheConversationsAndOpensThem() throws Exception {
        signIn("student");
        start();
        // Three messages from two senders, one from gk_3001 and two from gk_3002, give per-contact
        // counts 1 and 2.
        deliver(TIMConversationType.C2C, "gk_3001", "gk_3001", "明天上课");
        deliver(TIMConversationType.C2C, "gk_3002", "gk_3002", "作业收到");
        deliver(TIMConversationType.C2C, "gk_3002", "gk_3002", "请查看");
        BadgeView chat = badgeOver(R.id.chat_tx);
        // The test waits until the badge equals the summed unread count, so all three deliveries
        // have been counted.
        until(() -> String.valueOf(unread()).equals(chat.getText().toString()));
        click(R.id.chat_tx);
        org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(activity()).getNextStartedActivityForResult();
        // The chat list is built from the very intent the home started, so it opens with the
        // extras the home gave it.
        Activity list = Robolectric.buildActivity(ChatListHistoryActivity.class, r.intent).setup().get();
        // The contact ListView is taken as child 1 of plain_body, as laid out by that screen.
        ListView contacts = (ListView) ((ViewGroup) list.findViewById(R.id.plain_body)).getChildAt(1);
        assertEquals("1", unreadOf(contacts, "gk_3001"));
        assertEquals("2", unreadOf(contacts, "gk_3002"));
        int row = rowOf(contacts, "gk_3002");
        contacts.performItemClick(contacts.getAdapter().getView(row, null, contacts), row, row);
        Intent i = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatNewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("gk_3002", i.getStringExtra("userId"));
        Activity talk = Robolectric.buildActivity(ChatNewActivity.class, i).setup().get();
        ListView messages = (ListView) talk.findViewById(R.id.chat_list);
        // Both messages from gk_3002 appear. Index 1 is the later "请查看", shown with the sender
        // prefix.
        assertEquals(2, messages.getAdapter().getCount());
        assertEquals("gk_3002: 请查看", ((TextView) messages.getAdapter().getView(1, null, messages)
                .findViewById(R.id.content)).getText().toString());
        talk.findViewById(R.id.leftImage).performClick();
        list.onBackPressed();
        // The list's own result code, set by its back press, is passed to the home, as a real
        // return would do.
        shadowOf(activity()).receiveResult(r.intent, shadowOf(list).getResultCode(), null);
        assertEquals(String.valueOf(unread()), chat.getText().toString());
        // Opening gk_3002's conversation cleared its unread count. The badge check just above uses
        // the remaining total.
        assertEquals(0, TIMManager.getInstance().getConversation(TIMConversationType.C2C, "gk_3002").getUnreadMessageNum());
    }

    // ---- rules ----

    @Test
    public void expiredOrReplacedLoginAsksToLogInAgain() throws Exception {
        signIn("student");
        // A token the server does not accept makes the home's first request fail with a login
        // error.
        new PublicUtils(app).setOauth_token("expired");
        start();
        until(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Besides the dialog, the stored login flag is cleared to an empty string.
        assertEquals("", new PublicUtils(app).getIsLogin());
        ctl.pause().stop().destroy();

        signIn("student");
        // login() posts directly to the server with a different deviceId. The token this app
        // stored is no longer current.
        login("student", "another-device"); // the stored token is replaced: code 2004
        // The old dialog is cleared so the wait below matches only a dialog raised by the new
        // start.
        ShadowDialog.reset();
        start();
        until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("", new PublicUtils(app).getIsLogin());
    }

    @Test
    public void manyCategoriesKeepGridRowTypes() throws Exception {
        // Eight categories, each with one course, are built by hand. Category k gets id k and
        // course id "10" + k, for example 101 to 108.
        JSONArray cats = new JSONArray();
        for (int k = 1; k <= 8; k++) {
            JSONObject course = new JSONObject().put("id", "10" + k).put("title", "课程" + k).put("middlePicture", "p.png")
                    .put("length", "30").put("point", "1").put("teacherName", "周老师").put("type", "normal");
            cats.put(new JSONObject().put("category", new JSONObject().put("id", "" + k).put("name", "分类" + k))
                    .put("courses", new JSONArray().put(course)));
        }
        // Writing "main_cache" directly and then redirecting the network means only the cached
        // categories can be drawn.
        Cache.get(app).put("main_cache", new JSONObject().put("categoryCourse", cats));
        Constants.BASE_URL = "http://127.0.0.1:1/Mobile/Index/";
        start();
        // The cache holds only categoryCourse, so no fixed rows come first and there is one row
        // per category.
        assertEquals(8, rows().size());
        // Eight rows share only six allowed types, 5 through 10, so at least two rows reuse a grid
        // type instead of getting types past 10.
        for (int t : types()) {
            assertTrue("type " + t, t >= 5 && t <= 10);
        }
        layoutAll(list());
        // row(6) is the seventh category. Its first grid item shows "课程7", so a reused type still
        // binds its own row's courses.
        assertEquals("课程7", ((TextView) ((AdapterView<?>) row(6).findViewById(R.id.boutique_gv)).getAdapter()
                .getView(0, null, list()).findViewById(R.id.boutique_course_name)).getText().toString());
    }

    // ---- helpers ----

    private void start() {
        // The "from" extra "main" is part of the intent the tests always use to build the main
        // screen.
        ctl = Robolectric.buildActivity(MainBottomTabPagerActivity.class, new Intent().putExtra("from", "main")).setup();
        // Cleared first, so a RoleFragment left from an earlier start() can never be returned. If
        // there are several, the last one in the list wins.
        home = null;
        for (Fragment f : ctl.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof RoleFragment) {
                home = (RoleFragment) f;
            }
        }
        assertNotNull(home);
    }

    private Activity activity() {
        return ctl.get();
    }

    private View view(int id) {
        return home.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
    }

    private Intent next() {
        // Each call consumes one intent from the activity's started queue, so the tests click and
        // read in strict pairs.
        Intent i = shadowOf(activity()).getNextStartedActivity();
        assertNotNull(i);
        return i;
    }

    private ListView list() {
        return (ListView) ((PullToRefreshBase<?>) view(R.id.pull_reshview)).getRefreshableView();
    }

    private List<MainEntity> rows() {
        // The list's adapter wraps the data adapter to add the header. The wrapped adapter is read
        // item by item as MainEntity rows.
        BaseAdapter a = (BaseAdapter) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
        List<MainEntity> l = new ArrayList<>();
        for (int k = 0; k < a.getCount(); k++) {
            l.add((MainEntity) a.getItem(k));
        }
        return l;
    }

    private List<Integer> types() {
        List<Integer> l = new ArrayList<>();
        for (MainEntity e : rows()) {
            l.add(e.getType());
        }
        return l;
    }

    /** The view of list row k (after the header). */
    private View row(int k) {
        // Position k + 1 skips the single header view, so row(k) lines up with rows().get(k).
        return list().getAdapter().getView(k + 1, null, list());
    }

    private BadgeView badgeOver(int id) {
        // The badge is found by position: the target at child 0 of a FrameLayout and the BadgeView
        // at child 1.
        ViewGroup box = (ViewGroup) view(id).getParent();
        assertTrue(box instanceof FrameLayout);
        assertSame(view(id), box.getChildAt(0));
        return (BadgeView) box.getChildAt(1);
    }

    /** All unread messages the IM stand-in holds. */
    private static long unread() {
        long unread = 0;
        // Counts are summed over every conversation TIMManager holds, by index.
        for (long k = 0; k < TIMManager.getInstance().getConversationCount(); k++) {
            unread += TIMManager.getInstance().getConversationByIndex(k).getUnreadMessageNum();
        }
        return unread;
    }

    private static int rowOf(ListView contacts, String name) {
        for (int k = 0; k < contacts.getAdapter().getCount(); k++) {
            if (((com.coder.kzxt.im.UserInfo) contacts.getAdapter().getItem(k)).getName().equals(name)) {
                return k;
            }
        }
        // A name not in the list fails the test instead of returning -1.
        throw new AssertionError(name + " not listed");
    }

    private static String unreadOf(ListView contacts, String name) {
        View row = contacts.getAdapter().getView(rowOf(contacts, name), null, contacts);
        // A contact's count is read only after its unRead view is shown to be visible.
        assertEquals(View.VISIBLE, row.findViewById(R.id.unRead).getVisibility());
        return ((TextView) row.findViewById(R.id.unRead)).getText().toString();
    }

    private static void clickItem(AdapterView<?> v, int pos) {
        // performItemClick goes to the AdapterView's item-click listener, with pos as both the
        // position and the id.
        v.performItemClick(v.getAdapter().getView(pos, null, v), pos, pos);
    }

    /** A click on a row whose adapter listens on the row view itself. */
    private static void clickRow(AdapterView<?> v, int pos) {
        // The row view is built fresh and clicked itself, which reaches listeners that the adapter
        // attached to that view.
        v.getAdapter().getView(pos, null, v).performClick();
    }

    private static void layoutAll(View v) {
        // A fixed 480 by 20000 pixel exact size lets a long list lay out far more than a screenful
        // of children.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 20000);
    }

    /** Logs in at the stand-in server and returns data (uid, tokens, isTeacher). */
    private JSONObject login(String account, String deviceId) throws Exception {
        // The login goes straight to the server's loginAction with the given deviceId, the shared
        // password "123456" and "0" as the last argument, without any screen.
        String reply = new CCM_File_down_up().read_Json_Post_login(BASE + "loginAction?deviceId=" + deviceId, account, "123456", "0");
        // The reply is decoded with Decrypt_Utils under the fixed key before it is parsed, and
        // only its "data" object is returned.
        return new JSONObject(Decrypt_Utils.decode("w2y0z1cx", reply)).getJSONObject("data");
    }
}
