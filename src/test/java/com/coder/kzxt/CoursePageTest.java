/*
 * Robolectric tests that drive the course page, VideoViewPlayingActivity hosting
 * Course_Catalogue_Fragment, against StubServer. They cover entry from the home feed, the login
 * gate, joining, gold-coin exchange, courseware downloads, certificate cards and offline entry,
 * and they end with a few network faults. StubServer is started once for the class and reset
 * before every test. The static server addresses in Constants are put back after every test,
 * because several tests point them at unreachable ports. Every helper reads through the fields
 * that open() fills, so a test must call open() before it uses row(), task(), adapter() or view().
 */
package com.coder.kzxt;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.coder.kzxt.activity.Course_Catalogue_Fragment;
import com.coder.kzxt.activity.Download_Centre_Activity;
import com.coder.kzxt.activity.LoginActivity;
import com.coder.kzxt.activity.MainBottomTabPagerActivity;
import com.coder.kzxt.activity.PersonCentreFragment;
import com.coder.kzxt.activity.QualificationsActivity;
import com.coder.kzxt.activity.RoleFragment;
import com.coder.kzxt.activity.TestpaperFirstActivity;
import com.coder.kzxt.activity.TextView_Link_Activity;
import com.coder.kzxt.activity.VideoPlayingLandScapeActivity;
import com.coder.kzxt.activity.VideoViewPlayingActivity;
import com.coder.kzxt.db.DataBaseDao;
import com.coder.kzxt.entity.CourseChApter;
import com.coder.kzxt.entity.VideoListBean;
import com.coder.kzxt.entity.Zheng;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.PublicUtils;
import com.gk.women.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import stub.server.StubServer;

import static com.coder.kzxt.TestSupport.signIn;
import static com.coder.kzxt.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The course page: VideoViewPlayingActivity with Course_Catalogue_Fragment, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CoursePageTest {
    /**
     * The values of the mutable statics, copied when the class loads, so that restore() can undo
     * any test that redirects them.
     */
    private static final String URL_HEADER = Constants.URLHeader;
    private static final String BASE = Constants.BASE_URL;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open() and replaced on each call, so later helper calls see only the most recently
     * opened page.
     */
    private VideoViewPlayingActivity host;
    private Course_Catalogue_Fragment cat;

    @BeforeClass
    public static void server() {
        // Runs before any test, because every page in these tests loads its data over HTTP from
        // this server.
        StubServer.ensureStarted();
    }

    @Before
    public void fresh() {
        // Clears the server's state so that joins, coin balances and downloads from one test do
        // not carry into the next.
        StubServer.reset();
    }

    @After
    public void restore() {
        // The fault and download tests point these at port 1 or at a silent socket; without this,
        // every later test would fail to load anything.
        Constants.URLHeader = URL_HEADER;
        Constants.BASE_URL = BASE;
    }

    // ---- jobs ----

    @Test
    public void courseFromHomeShowsCatalogueIntroAndNotices() throws Exception {
        // Built with the same "from" extra as a normal launch, so the home tab fragments are
        // created.
        MainBottomTabPagerActivity main = Robolectric.buildActivity(MainBottomTabPagerActivity.class,
                new Intent().putExtra("from", "main")).setup().get();
        // Found by scanning the attached fragments; if none were a RoleFragment, the lookup below
        // would throw on null.
        RoleFragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof RoleFragment) {
                home = (RoleFragment) f;
            }
        }
        ListView feed = (ListView) ((PullToRefreshBase<?>) home.getView().findViewById(R.id.pull_reshview)).getRefreshableView();
        // The test waits for more than five rows because it reads row index 5, the boutique grid,
        // next.
        until(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > 5);
        AdapterView<?> grid = (AdapterView<?>) feed.getAdapter().getView(5, null, feed).findViewById(R.id.boutique_gv);
        // Tapping the first grid cell makes the main activity start the course page; that recorded
        // intent is then opened exactly as the app sent it.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        open(shadowOf(main).getNextStartedActivity());

        // The picture address must come through to the fragment's arguments unchanged, prefixed
        // with the live URLHeader.
        assertEquals(URL_HEADER + "/Uploads/course/101.png", cat.getArguments().getString("treepicture"));
        assertEquals("幼儿绘本精读", text(host.findViewById(R.id.title)));
        assertEquals("第二章 共读方法", ((HashMap<?, ?>) adapter().getGroup(1)).get("taskname"));
        assertEquals(2, adapter().getChildrenCount(0));
        assertEquals(3, adapter().getChildrenCount(1));
        // last_location "1" marks the task that was opened most recently; the end of the second
        // test shows the flag moving to another task.
        assertEquals("1", task(0, 0).get("last_location"));
        // a guest sees the free badge and the coin price
        assertEquals(View.VISIBLE, row(0, 0).findViewById(R.id.isPublic).getVisibility());
        // The price is shown with a leading space, so the expected text is " 10" rather than "10".
        assertEquals(" 10", text(row(1, 0).findViewById(R.id.isCoinExchange)));
        assertEquals(View.VISIBLE, host.findViewById(R.id.join_study).getVisibility());

        assertEquals("幼儿绘本精读", text(view(R.id.courseName)));
        assertEquals("授课教师(1名)", text(view(R.id.teacherNumber)));
        assertEquals(1, ((ViewPager) view(R.id.servivceViewPager)).getAdapter().getCount());
        until(() -> view(R.id.gonggao_linear_layout).getVisibility() == View.VISIBLE);
        assertEquals("第三章已更新，请按时完成练习。", text(view(R.id.gonggao_one)));
        // Only the shape of the date is checked (yyyy-MM-dd HH:mm), since its value comes from the
        // server's notice.
        assertTrue(text(view(R.id.gonggao_two)).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")); // the notice's date
        assertEquals(View.VISIBLE, view(R.id.gongaoSwitch).getVisibility());
    }

    @Test
    public void playingAsksLoginThenPlaysInTheHostAndIsRememberedNextTime() throws Exception {
        open(course("101", "幼儿绘本精读"));
        row(0, 0).findViewById(R.id.catalogue_content_layout).performClick();
        // As a guest, tapping a task starts LoginActivity for a result, not the video, and passes
        // "close_login" so that the login page can return.
        Intent login = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("close_login", login.getStringExtra("from"));

        signIn("student");
        // Result code 2 is what the page treats as a finished login; the join button then
        // disappears and the free badge is hidden.
        shadowOf(host).receiveResult(login, 2, null);
        until(() -> host.findViewById(R.id.join_study).getVisibility() == View.GONE);
        assertEquals(View.GONE, row(0, 0).findViewById(R.id.isPublic).getVisibility());

        // a video off Wi-Fi asks first, then plays in the host's player
        click(0, 0);
        // Off Wi-Fi, the page shows the no_wifi_to_flow warning before it plays anything; only the
        // positive button goes on to play.
        AlertDialog warn = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.no_wifi_to_flow), shadowOf(warn).getMessage().toString());
        warn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> URL_HEADER.concat("/Uploads/media/10111.mp4").equals(playing()));
        // The preference keys are the tree id followed by a suffix: "101" + "last_tid" gives
        // "101last_tid", which holds the task group 1011, and "101last_id" holds the video 10111.
        assertEquals("1011", host.getSp().getString("101last_tid", ""));
        assertEquals("10111", host.getSp().getString("101last_id", ""));

        // A document task opens TextView_Link_Activity with a page address built from URLHeader
        // and the task id.
        click(1, 1);
        Intent doc = shadowOf(host).getNextStartedActivity();
        assertEquals(TextView_Link_Activity.class.getName(), doc.getComponent().getClassName());
        assertEquals(URL_HEADER + "/Content/Task/10122.html", doc.getStringExtra("web_url"));
        // A test-paper task starts TestpaperFirstActivity with its id; it also updates 101last_id
        // to 10131, although it is not a video.
        click(2, 0);
        Intent test = shadowOf(host).getNextStartedActivity();
        assertEquals(TestpaperFirstActivity.class.getName(), test.getComponent().getClassName());
        assertEquals("10131", test.getStringExtra("testId"));
        assertEquals("10131", host.getSp().getString("101last_id", ""));

        // Reopening the course shows the saved last task in the catalogue: (2,0) is now marked and
        // (0,0) is cleared.
        open(course("101", "幼儿绘本精读"));
        assertEquals("1", task(2, 0).get("last_location"));
        assertEquals("0", task(0, 0).get("last_location"));
    }

    @Test
    public void joiningReloadsTheCatalogue() throws Exception {
        signIn("newbie");
        open(course("101", "幼儿绘本精读"));
        assertEquals(View.VISIBLE, row(0, 0).findViewById(R.id.isPublic).getVisibility());
        host.findViewById(R.id.join_study).performClick();
        // The wait checks both the join flag and a rebuilt catalogue, because joining reloads the
        // list and the adapter can be absent while that happens.
        until(() -> "1".equals(new PublicUtils(app).getIsJoinCourse()) && adapter() != null
                && row(0, 0).findViewById(R.id.isPublic).getVisibility() == View.GONE);
        assertEquals(View.GONE, host.findViewById(R.id.join_study).getVisibility());
        // Once joined, the coin price is hidden, because the tasks no longer need an exchange.
        assertEquals(View.GONE, row(1, 0).findViewById(R.id.isCoinExchange).getVisibility());
    }

    @Test
    public void coinExchangeConfirmsBroadcastsTheBalanceAndUnlocksTheTask() throws Exception {
        signIn("zhaomin"); // 20 coins, not in the course
        open(course("101", "幼儿绘本精读"));
        click(1, 0);
        // The confirmation is a plain Dialog with a custom layout, not an AlertDialog, so it is
        // found through ShadowDialog and read by the message and rightTextView ids.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(text(confirm.findViewById(R.id.message)).contains("10金币兑换该课程"));
        confirm.findViewById(R.id.rightTextView).performClick();
        until(() -> !confirm.isShowing());
        Intent coin = null;
        // Every broadcast is scanned and the last GK_MY_COIN one is kept; its myCoin extra is the
        // balance after the exchange, here 20 - 10 = 10.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.GK_MY_COIN".equals(i.getAction())) {
                coin = i;
            }
        }
        assertEquals("10", coin.getStringExtra("myCoin"));
        assertEquals(app.getString(R.string.gold_pay_success), ShadowToast.getTextOfLatestToast());
        // After the exchange, the row's price label changes to the exchange string.
        assertEquals(app.getString(R.string.exchange), text(row(1, 0).findViewById(R.id.isCoinExchange)));
        click(1, 0);
        // The exchanged task now plays after the usual off-Wi-Fi confirmation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> URL_HEADER.concat("/Uploads/media/10121.mp4").equals(playing()));
    }

    @Test
    public void tooFewCoinsShowsTheBalanceAndExchangesNothing() throws Exception {
        // Five coins is less than the price of 10, so the page shows a notice instead of a
        // confirmation.
        signIn("newbie"); // 5 coins
        open(course("101", "幼儿绘本精读"));
        click(1, 0);
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog notice = ShadowDialog.getLatestDialog();
        // The left button is hidden, so the notice can only be dismissed.
        assertEquals(View.GONE, notice.findViewById(R.id.leftTextView).getVisibility());
        assertTrue(text(notice.findViewById(R.id.message)).matches("您当前金币余额\\s+5，无法兑换"));
        notice.findViewById(R.id.rightTextView).performClick();
        // isGoldBuy stays "0" because no exchange request was made.
        assertEquals("0", task(1, 0).get("isGoldBuy"));
    }

    @Test
    public void mkCoursewareDownloadsQueuedResumedAndPlaysFromTheLocalFile() throws Exception {
        openMkCourse();
        // the chapter without tasks keeps the next chapter's tasks under its own title
        assertEquals(0, adapter().getChildrenCount(1));
        assertEquals("全景动画课件", task(2, 1).get("taskname"));
        assertEquals("动画：抚触按摩", task(2, 1).get("name"));

        // the first download fails (server unreachable) and waits paused
        Constants.URLHeader = "http://127.0.0.1:1";
        click(2, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> "2".equals(task(2, 0).get("downloadStatus")));
        Constants.URLHeader = URL_HEADER;
        // resumed ("继续下载"), and the second one, confirmed before the first runs, queued behind it
        row(2, 0).findViewById(R.id.catalogue_content_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        row(2, 1).findViewById(R.id.catalogue_content_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> "1".equals(task(2, 0).get("isfinish")) && "1".equals(task(2, 1).get("isfinish")));
        boolean queued = false;
        // The flag is ORed across all broadcasts, so a single GK_DOWNLOAD_REFRESH carrying id
        // 10332 anywhere in the list is enough.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            queued |= "android.intent.action.GK_DOWNLOAD_REFRESH".equals(i.getAction()) && "10332".equals(i.getStringExtra("id"));
        }
        assertTrue(queued); // started by the download queue when the first one ended
        DataBaseDao dao = DataBaseDao.getInstance(app);
        // The database is read by task group id (1033) and task id; "1" means the download
        // finished.
        assertEquals("1", dao.quaryDownloadIsfinish("1033", "10332"));
        String path = dao.quaryOfflineUrl("1033", "10331");
        // The offline path must name a real file on the registered external storage.
        assertTrue(new File(path).isFile());

        click(2, 0);
        until(() -> playingUri() != null && playingUri().startsWith("http://127.0.0.1:"));
        try (InputStream in = new URL(playingUri()).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The local server replays the saved file, whose first line is the body StubServer
            // sent for that media path.
            assertEquals("stand-in media /Uploads/media/10331.mp4", s.nextLine());
        }
    }

    @Test
    public void downloadCentreOnTheMeTabListsTheDownloadsWithTheirStates() throws Exception {
        openMkCourse();
        // Port 0 binds any free port.
        try (ServerSocket silent = new ServerSocket(0)) { // takes the connection and never answers: the first keeps running
            Constants.URLHeader = "http://127.0.0.1:" + silent.getLocalPort();
            click(2, 0);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Status "1" means the first download is running; the silent socket keeps it from
            // ending.
            until(() -> "1".equals(task(2, 0).get("downloadStatus")));
            Constants.URLHeader = URL_HEADER;
            click(2, 1);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Status "0" means the second download is waiting in the queue behind the running one.
            until(() -> "0".equals(task(2, 1).get("downloadStatus")));
            // Each line of the download centre is the task name, four spaces, and its state.
            assertEquals("[动画：新生儿洗澡    下载中, 动画：抚触按摩    等待下载]", downloadCentre().toString());
        }
        // the closed connection fails the first; the waiting one runs next
        until(() -> "1".equals(task(2, 1).get("isfinish")));
        assertEquals("[动画：新生儿洗澡    已暂停, 动画：抚触按摩    已完成]", downloadCentre().toString());
    }

    @Test
    public void certificateCardOpensItsVideosWhichPlayOnceJoined() throws Exception {
        signIn("student");
        open(course("101", "幼儿绘本精读"));
        ViewPager pager = (ViewPager) view(R.id.servivceViewPager);
        ((View) pager.getAdapter().instantiateItem(pager, 0)).performClick();
        Intent card = shadowOf(host).getNextStartedActivity();
        assertEquals(QualificationsActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("育婴师职业资格", ((Zheng) card.getSerializableExtra("Bean")).getServiceTitle());

        QualificationsActivity q = Robolectric.buildActivity(QualificationsActivity.class, card).setup().get();
        ListView videos = (ListView) ((PullToRefreshBase<?>) q.findViewById(R.id.pullToRefreshView)).getRefreshableView();
        // The wait is for at least two rows, so that the first row is a video row ready to click.
        until(() -> videos.getAdapter() != null && videos.getAdapter().getCount() >= 2);
        videos.performItemClick(videos.getAdapter().getView(0, null, videos), 0, 0);
        Intent play = shadowOf(q).getNextStartedActivity();
        assertEquals("考核说明", ((VideoListBean) play.getSerializableExtra("Bean")).getvideoName());
        VideoPlayingLandScapeActivity land = Robolectric.buildActivity(VideoPlayingLandScapeActivity.class, play).setup().get();
        // The landscape player plays the origin address directly, without the proxy rewriting that
        // playing() decodes.
        assertEquals(URL_HEADER + "/Uploads/media/4011.mp4",
                shadowOf((VideoView) land.findViewById(R.id.video_view)).getVideoURIString());

        // not joined: a tap plays nothing
        new PublicUtils(app).setIsJoinCourse("0");
        QualificationsActivity guest = Robolectric.buildActivity(QualificationsActivity.class, card).setup().get();
        ListView list = (ListView) ((PullToRefreshBase<?>) guest.findViewById(R.id.pullToRefreshView)).getRefreshableView();
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertNull(shadowOf(guest).getNextStartedActivity());
    }

    @Test
    public void offlineEntryFromMyCoursesPlaysTheChosenVideoThenTheNext() throws Exception {
        // Two video tasks shaped like catalogue rows; tid is the first four digits of the id, for
        // example 10111 gives tid 1011.
        ArrayList<HashMap<String, String>> videos = new ArrayList<>();
        for (String id : new String[]{"10111", "10121"}) {
            HashMap<String, String> v = new HashMap<>();
            v.put("id", id);
            v.put("tid", id.substring(0, 4));
            v.put("name", "v" + id);
            v.put("type", "video");
            v.put("url_content", "/Uploads/media/" + id + ".mp4");
            videos.add(v);
        }
        CourseChApter chapter = new CourseChApter();
        chapter.setName("幼儿绘本精读");
        chapter.setList(videos);
        ArrayList<CourseChApter> chapters = new ArrayList<>();
        chapters.add(chapter);
        // the extras My_Course_Activity sends
        open(new Intent(app, VideoViewPlayingActivity.class).putExtra("flag", "offline").putExtra("treeid", "101")
                .putExtra("tree_name", "幼儿绘本精读").putExtra("pic", URL_HEADER + "/Uploads/course/101.png")
                .putExtra("video_map", new HashMap<>(videos.get(0))).putExtra("selectMaps", chapters));
        assertEquals("幼儿绘本精读", cat.getArguments().getString("tree_name"));
        // With flag "offline", the chosen video_map plays as soon as the page opens and is marked
        // as the last task.
        assertEquals(URL_HEADER + "/Uploads/media/10111.mp4", playing());
        assertEquals("1", task(0, 0).get("last_location"));
        VideoView player = (VideoView) host.findViewById(R.id.video_view);
        // The completion listener is called with a null player, which is enough to make the page
        // move to the next video in the chapter.
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        assertEquals(URL_HEADER + "/Uploads/media/10121.mp4", playing());
        assertEquals("10121", host.getSp().getString("101last_id", ""));
    }

    // ---- faults ----

    @Test
    public void failedBalanceRequestLetsTheNextTapTryAgain() throws Exception {
        signIn("zhaomin");
        open(course("101", "幼儿绘本精读"));
        // The balance request goes to BASE_URL; port 1 fails it, and the page shows the
        // net_inAvailable toast.
        Constants.BASE_URL = "http://127.0.0.1:1/Mobile/Index/";
        click(1, 0);
        until(() -> app.getString(R.string.net_inAvailable).equals(ShadowToast.getTextOfLatestToast()));
        Constants.BASE_URL = BASE;
        // With the address restored, a second tap must bring up the dialog, which shows that the
        // failure left no busy flag behind.
        click(1, 0);
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void firstChapterWithoutTasksStillShowsTheCatalogue() throws Exception {
        // Course 105's first chapter has no tasks; the list must still be shown and not hidden as
        // empty.
        open(course("105", "亲子沟通直播课"));
        assertEquals("直播回放（整理中）", ((HashMap<?, ?>) adapter().getGroup(0)).get("taskname"));
        assertEquals(0, adapter().getChildrenCount(0));
        assertEquals(View.VISIBLE, list().getVisibility());
    }

    // ---- helpers ----

    /** Signs the newbie in with storage mounted and downloads allowed off Wi-Fi, and opens the course with mk tasks. */
    private void openMkCourse() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sd = Environment.getExternalStorageDirectory();
        sd.mkdirs();
        // The arguments are the block count, free blocks and available blocks, which give the
        // download's free-space check room to pass.
        ShadowStatFs.registerStats(sd, 100000, 60000, 60000);
        signIn("newbie");
        new PublicUtils(app).setDownloadFlag("1");
        open(course("103", "VR全景课堂：走进月子中心"));
    }

    /** The lines of 下载中心, opened from the me tab. */
    private static List<String> downloadCentre() {
        // A new main activity is built on every call, so the list reflects the download state at
        // that moment.
        MainBottomTabPagerActivity main = Robolectric.buildActivity(MainBottomTabPagerActivity.class,
                new Intent().putExtra("from", "main")).setup().get();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonCentreFragment) {
                // This row on the me tab opens Download_Centre_Activity.
                f.getView().findViewById(R.id.sliding_my_down_layout1).performClick();
            }
        }
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(Download_Centre_Activity.class.getName(), i.getComponent().getClassName());
        ViewGroup body = (ViewGroup) Robolectric.buildActivity(Download_Centre_Activity.class, i).setup().get()
                .findViewById(R.id.plain_body);
        List<String> l = new ArrayList<>();
        // Each child of plain_body is read as one TextView line.
        for (int k = 0; k < body.getChildCount(); k++) {
            l.add(text(body.getChildAt(k)));
        }
        return l;
    }

    /** The extras every course row in the app starts the page with. */
    private static Intent course(String id, String name) {
        // This is an online, non-public course, and its picture address is built from the live
        // URLHeader.
        return new Intent(RuntimeEnvironment.getApplication(), VideoViewPlayingActivity.class).putExtra("flag", "online")
                .putExtra("treeid", id).putExtra("tree_name", name)
                .putExtra("pic", Constants.URLHeader + "/Uploads/course/" + id + ".png").putExtra("publicCourse", "0");
    }

    private void open(Intent i) throws Exception {
        host = Robolectric.buildActivity(VideoViewPlayingActivity.class, i).setup().get();
        // The first attached fragment is taken as the catalogue; any other fragment there would
        // fail the cast.
        cat = (Course_Catalogue_Fragment) host.getSupportFragmentManager().getFragments().get(0);
        // The catalogue and the intro load asynchronously, so the wait lasts until groups exist
        // and the course name has text.
        until(() -> adapter() != null && adapter().getGroupCount() > 0 && text(view(R.id.courseName)).length() > 0);
    }

    private View view(int id) {
        return cat.getView().findViewById(id);
    }

    private ExpandableListView list() {
        return (ExpandableListView) view(R.id.course_catalogue_list);
    }

    private ExpandableListAdapter adapter() {
        return list().getExpandableListAdapter();
    }

    private HashMap<?, ?> task(int g, int c) {
        return (HashMap<?, ?>) adapter().getChild(g, c);
    }

    private View row(int g, int c) {
        // A null convertView makes the adapter inflate a new row on each call, so the row always
        // reflects the adapter's current data.
        return adapter().getChildView(g, c, false, null, list());
    }

    /** Taps a task row and lets its posted work run. */
    private void click(int g, int c) throws Exception {
        row(g, c).findViewById(R.id.catalogue_content_layout).performClick();
        until(() -> true);
    }

    /** The origin address the host plays; online videos go through the local cache proxy (PlayVideoServer). */
    private String playing() {
        String uri = playingUri();
        return uri == null ? null : android.net.Uri.decode(uri.substring(uri.indexOf('/', "http://".length()) + 1));
    }

    private String playingUri() {
        return shadowOf((VideoView) host.findViewById(R.id.video_view)).getVideoURIString();
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
