/*
 * Exercises the VR viewers reached from course 103's catalogue inside VideoViewPlayingActivity,
 * with Robolectric's shadow media player and paused main-looper clock standing in for playback
 * time. openCourse signs a member in, registers fake media for two video URLs, builds the course
 * host and waits until the catalogue fragment has its groups and teacher list. Each test then goes
 * through launch(), which taps a catalogue row, accepts the off-Wi-Fi warning and builds whichever
 * viewer the host started. Time-driven behaviour is checked by advancing the looper with later(),
 * while the controls' hide timer and picture loading run on real threads and need sleeps or
 * polling.
 */
package com.coder.kzxt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.coder.kzxt.activity.ChatNewActivity;
import com.coder.kzxt.activity.Course_Catalogue_Fragment;
import com.coder.kzxt.activity.VideoViewPlayingActivity;
import com.coder.kzxt.db.DataBaseDao;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.vrplay.BitmapPlayerActivity;
import com.coder.kzxt.vrplay.ImageViewActivity;
import com.coder.kzxt.vrplay.VrPlayerActivity;
import com.gk.women.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;

import cn.pridanex.player.VrVideoView;
import stub.server.StubServer;

import static com.coder.kzxt.TestSupport.signIn;
import static com.coder.kzxt.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The VR viewers as the course page opens them: 360° video, 360° pictures and picture courseware (course 103). */
@RunWith(RobolectricTestRunner.class)
public class VrViewersTest {
    /**
     * The URLs built from this prefix must match the ones the catalogue plays, since the shadow
     * media player finds its media info by exact data source.
     */
    private static final String MEDIA = Constants.URLHeader + "/Uploads/media/";
    private final Application app = RuntimeEnvironment.getApplication();
    private VideoViewPlayingActivity host;
    private Course_Catalogue_Fragment cat;
    /**
     * Kept in a field so a test can schedule a buffer underrun on the first video before opening
     * it.
     */
    private ShadowMediaPlayer.MediaInfo first;

    @BeforeClass
    public static void server() {
        StubServer.ensureStarted();
    }

    @Before
    public void openCourse() throws Exception {
        StubServer.reset();
        signIn("student"); // a member of course 103
        first = new ShadowMediaPlayer.MediaInfo(125000, 500); // 2:05, ready after 0.5 s
        // A player given any other URL would find no registered media info for it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + "10311.mp4"), first);
        // 3725000 ms is 1 h 2 min 5 s, read back later as "01:02:05".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + "10314.mp4"),
                new ShadowMediaPlayer.MediaInfo(3725000, 500));
        // The extras are the ones the course list sends; setup() takes the host through create,
        // start and resume.
        host = Robolectric.buildActivity(VideoViewPlayingActivity.class, new Intent().putExtra("flag", "online")
                .putExtra("treeid", "103").putExtra("tree_name", "VR全景课堂：走进月子中心")
                .putExtra("pic", Constants.URLHeader + "/Uploads/course/103.png").putExtra("publicCourse", "0"))
                .setup().get();
        // The catalogue is the host's first fragment.
        cat = (Course_Catalogue_Fragment) host.getSupportFragmentManager().getFragments().get(0);
        // Waits for more than three groups because tests open group 3 (courseware), and for a
        // teacher because the ask-a-teacher dialog lists them.
        until(() -> adapter() != null && adapter().getGroupCount() > 3 && cat.getTeacherLists().size() > 0);
    }

    // ---- jobs ----

    @Test
    public void videoLoadsPlaysPausesSeeksAndSwitchesModes() throws Exception {
        // Group 0, child 0 of the catalogue is the first video.
        VrPlayerActivity vr = video(0, 0);
        assertEquals("全景视频：护理室", text(vr, R.id.evo_mp_ctl_top_movie_name));
        assertEquals(View.VISIBLE, vr.findViewById(R.id.progress).getVisibility());
        // 600 ms passes the 500 ms preparation delay, so the progress spinner must be gone.
        later(600);
        assertEquals(View.GONE, vr.findViewById(R.id.progress).getVisibility());
        // Position and length are shown as HH:MM:SS; 125000 ms gives "00:02:05".
        assertEquals("00:00:00/00:02:05", text(vr, R.id.evo_mp_ctl_bottom_time));
        VrVideoView view = (VrVideoView) vr.findViewById(R.id.evo_vr_video_view);
        assertTrue(view.getIVrAttrCallBack().isPlaying());
        // Three seconds of looper time move the position label to "00:00:03".
        later(3000);
        assertEquals("00:00:03/00:02:05", text(vr, R.id.evo_mp_ctl_bottom_time));

        View play = vr.findViewById(R.id.evo_mp_ctl_bottom_play_start);
        play.performClick();
        // The bottom play button is selected while paused.
        assertTrue(play.isSelected());
        assertFalse(view.getIVrAttrCallBack().isPlaying());
        // The centre play button resumes and clears the bottom button's selected state.
        vr.findViewById(R.id.evo_mp_ctl_bottom_play_start_center).performClick();
        assertFalse(play.isSelected());
        assertTrue(view.getIVrAttrCallBack().isPlaying());

        SeekBar seek = (SeekBar) vr.findViewById(R.id.evo_mp_ctl_seek_bar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seek);
        seek.setProgress(65000);
        // While the thumb is held the label shows only the target, 65000 ms as "00:01:05", without
        // the length.
        assertEquals("00:01:05", text(vr, R.id.evo_mp_ctl_bottom_time));
        drag.onStopTrackingTouch(seek);
        later(1500);
        // On release the player seeks to 65 s; 1.5 s later it is at 66.5 s, shown truncated as
        // "00:01:06".
        assertEquals("00:01:06/00:02:05", text(vr, R.id.evo_mp_ctl_bottom_time));

        View motion = vr.findViewById(R.id.evo_mp_ctl_bottom_interactive_mode);
        // Motion control starts selected; one click turns it off and the player reports
        // interactive mode 2.
        assertTrue(motion.isSelected());
        motion.performClick();
        assertFalse(motion.isSelected());
        assertEquals(2, view.getIVrAttrCallBack().getInteractiveMode());
        View glasses = vr.findViewById(R.id.evo_mp_ctl_bottom_fullscreen);
        glasses.performClick();
        assertTrue(glasses.isSelected());
        // Each click on this button flips the display mode between 102 and 101.
        assertEquals(102, view.getIVrAttrCallBack().getDisplayMode());
        glasses.performClick();
        assertEquals(101, view.getIVrAttrCallBack().getDisplayMode());
    }

    @Test
    public void videoTopButtonsShareAskATeacherAndDownload() throws Exception {
        VrPlayerActivity vr = video(0, 0);
        vr.findViewById(R.id.evo_mp_ctl_top_anti_distortion).performClick();
        // The started intent wraps the share intent in EXTRA_INTENT, as a chooser does; its text
        // ends with the course's share link.
        Intent share = shadowOf(vr).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(Constants.URLHeader + "/Public/share/course/103"));

        vr.findViewById(R.id.evo_mp_ctl_top_projection).performClick();
        // This button opens a dialog listing the course's teachers; the stub course has exactly
        // one.
        AdapterView<?> teachers = (AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.horizontalListView);
        assertEquals(1, teachers.getAdapter().getCount());
        // Picking the teacher closes the dialog and opens a one-to-one chat with that teacher's
        // user id.
        teachers.performItemClick(teachers.getChildAt(0), 0, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent chat = shadowOf(vr).getNextStartedActivity();
        assertEquals(ChatNewActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ChatNewActivity.CHATTYPE_C2C, chat.getIntExtra("chatType", 0));
        assertEquals("gk_2002", chat.getStringExtra("userId"));

        // The first click queues the video for download; the test polls until the database marks
        // record 1031/10311 finished.
        vr.findViewById(R.id.evo_mp_ctl_top_display_mode).performClick();
        assertEquals(app.getString(R.string.add_download_list), ShadowToast.getTextOfLatestToast());
        DataBaseDao dao = DataBaseDao.getInstance(app);
        until(() -> "1".equals(dao.quaryDownloadIsfinish("1031", "10311")));
        vr.findViewById(R.id.evo_mp_ctl_top_display_mode).performClick();
        // Once the video is downloaded, the same button points to the download centre instead of
        // queuing it again.
        assertEquals(app.getString(R.string.check_download_center), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void panoramaPicturesLoadPageAndSwitchModes() throws Exception {
        // Group 0, child 1 is a set of two panorama pictures, opened at the first one.
        BitmapPlayerActivity bmp = open(0, 1, BitmapPlayerActivity.class);
        assertEquals("全景图片：休息区", text(bmp, R.id.title));
        assertEquals("1/2", text(bmp, R.id.video_toolbar_time_tv));
        loaded(bmp);
        // The next button moves to picture 2 and shows the spinner again until that picture has
        // loaded.
        bmp.findViewById(R.id.iv_xia_bit).performClick();
        assertEquals("2/2", text(bmp, R.id.video_toolbar_time_tv));
        assertEquals(View.VISIBLE, bmp.findViewById(R.id.progress).getVisibility());
        loaded(bmp);

        View gyro = bmp.findViewById(R.id.video_toolbar_btn_gyro);
        // The gyro button starts selected; one click clears it and the library reports interactive
        // mode 2.
        gyro.performClick();
        assertFalse(gyro.isSelected());
        assertEquals(2, bmp.getVRLibrary().getInteractiveMode());
        View glasses = bmp.findViewById(R.id.video_toolbar_btn_screen);
        glasses.performClick();
        assertTrue(glasses.isSelected());
        assertEquals(102, bmp.getVRLibrary().getDisplayMode());

        bmp.findViewById(R.id.gl_view).performClick();
        // A tap on the picture slides the top bar up by its own height before hiding it.
        assertEquals(-1, shift(bmp.findViewById(R.id.rl_top_tool).getAnimation()), 0.01);
        // 400 ms lets the slide finish, after which the controls count as hidden.
        later(400);
        assertFalse(bmp.isCtlVisible());
        bmp.findViewById(R.id.gl_view).performClick();
        later(400);
        assertTrue(bmp.isCtlVisible());
    }

    @Test
    public void coursewarePagesWithCaptionsAndATapTogglesTheBars() throws Exception {
        // Group 3, child 0 is picture courseware with two pages.
        ImageViewActivity img = open(3, 0, ImageViewActivity.class);
        assertEquals("图文：入住须知", text(img, R.id.image_view_activity_title));
        ViewPager pager = (ViewPager) img.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The caption is "page/count", two spaces, then the page's text.
        assertEquals("1/2  入住时请带好证件", text(img, R.id.image_view_activity_tv));
        pager.setCurrentItem(1);
        assertEquals("2/2  房间设施介绍", text(img, R.id.image_view_activity_tv));

        // A real down/up pair is used because the pager takes its taps from touch events rather
        // than a click.
        tap(pager);
        assertEquals(View.GONE, img.findViewById(R.id.image_view_activity_top).getVisibility());
        assertEquals(View.GONE, img.findViewById(R.id.image_view_activity_bottom).getVisibility());
        // The same tap hides the top bar, the bottom bar and the side-list button together.
        assertEquals(View.GONE, img.findViewById(R.id.selectImg).getVisibility());
        tap(pager);
        assertEquals(View.VISIBLE, img.findViewById(R.id.image_view_activity_top).getVisibility());
    }

    // ---- rules ----

    @Test
    public void controlsHideFiveSecondsAfterTheLastTouch() throws Exception {
        VrPlayerActivity vr = video(0, 0);
        later(600);
        View top = vr.findViewById(R.id.evo_mp_ctl_top_layout);
        View back = vr.findViewById(R.id.evo_mp_ctl_top_back);
        View seek = vr.findViewById(R.id.evo_mp_ctl_seek_bar);
        // Pausing counts as a touch and starts the 5 s hide timer.
        vr.findViewById(R.id.evo_mp_ctl_bottom_play_start).performClick();
        // Real sleeps, because the hide timer runs on its own thread and not on the paused looper
        // clock.
        Thread.sleep(4000);
        vr.findViewById(R.id.evo_mp_ctl_bottom_play_start).performClick(); // starts the 5 s again
        Thread.sleep(2000);
        // 6 s after the first touch but only 2 s after the second, so nothing may be sliding away
        // yet; idling flushes any posted work before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, top.getAnimation());
        until(() -> top.getAnimation() != null); // the timer's own thread, in real time
        assertEquals(-1, shift(top.getAnimation()), 0.01); // slides by its own height
        // The bottom bar slides down by its own height, the opposite way to the top bar.
        assertEquals(1, shift(vr.findViewById(R.id.evo_mp_ctl_bottom_layout).getAnimation()), 0.01);
        // After the 400 ms slide the bars' contents are set to GONE.
        later(400);
        assertEquals(View.GONE, back.getVisibility());
        assertEquals(View.GONE, seek.getVisibility());

        vr.findViewById(R.id.evo_vr_video_view).performClick(); // a tap brings them back
        later(400);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(View.VISIBLE, seek.getVisibility());
    }

    @Test
    public void sideListSwitchesTheVideoAndTheCatalogueHighlightFollows() throws Exception {
        VrPlayerActivity vr = video(0, 0);
        later(600);
        // The side list holds the videos of the current catalogue group, two here.
        vr.findViewById(R.id.selectImg).performClick();
        assertEquals(View.VISIBLE, vr.findViewById(R.id.selects_layout).getVisibility());
        ListView list = (ListView) vr.findViewById(R.id.selects_list);
        assertEquals(2, list.getAdapter().getCount());
        // The row is built straight from the adapter, so the click reaches the listener set on the
        // row itself, not an item click on the list.
        row(list, 1).performClick();
        assertEquals(View.GONE, vr.findViewById(R.id.selects_layout).getVisibility());
        assertEquals("全景视频：游泳室", text(vr, R.id.evo_mp_ctl_top_movie_name));
        later(600);
        // The second video's media info is 3725000 ms long, shown as "01:02:05".
        assertEquals("00:00:00/01:02:05", text(vr, R.id.evo_mp_ctl_bottom_time));
        VrVideoView view = (VrVideoView) vr.findViewById(R.id.evo_vr_video_view);
        assertTrue(view.getIVrAttrCallBack().isPlaying());
        // The catalogue now marks group 0, child 3 (the second video) as last watched and clears
        // the mark on child 0.
        assertEquals("1", task(0, 3).get("last_location"));
        assertEquals("0", task(0, 0).get("last_location"));
        // The side list paints the playing row in the theme colour.
        assertEquals(app.getColor(R.color.first_theme), ((TextView) row(list, 1).findViewById(R.id.select_text)).getCurrentTextColor());
        // the download takes the video now playing
        vr.findViewById(R.id.evo_mp_ctl_top_display_mode).performClick();
        DataBaseDao dao = DataBaseDao.getInstance(app);
        // The download record is now keyed on the second video's id, 10314.
        until(() -> "1".equals(dao.quaryDownloadIsfinish("1031", "10314")));
        // The stub serves the media URL as the file's content, so the saved file's text shows
        // which URL was fetched.
        String got = new String(Files.readAllBytes(Paths.get(dao.quaryOfflineUrl("1031", "10314"))), "UTF-8");
        assertTrue(got, got.trim().endsWith("/Uploads/media/10314.mp4"));
    }

    @Test
    public void viewersKeepTheScreenOnOnlyWhileShown() throws Exception {
        // Both viewers are checked the same way; the video is child 0 and the pictures are child 1
        // of group 0.
        for (Class<? extends Activity> screen : new Class[]{VrPlayerActivity.class, BitmapPlayerActivity.class}) {
            // launch() returns an unstarted controller, so the test can drive the lifecycle step
            // by step.
            ActivityController<? extends Activity> c = launch(0, screen == VrPlayerActivity.class ? 0 : 1, screen).setup();
            // The wake lock most recently created is the one the viewer just took.
            PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
            assertTrue(lock.isHeld());
            c.pause().stop(); // the home key
            // The screen's name is the failure message, telling which of the two viewers kept the
            // lock.
            assertFalse(screen.getSimpleName(), lock.isHeld());
            c.restart().start().resume();
            assertTrue(lock.isHeld());
            c.pause().stop().destroy(); // back
            assertFalse(lock.isHeld());
        }
    }

    @Test
    public void bufferingShowsLoadingAndTheEndClosesThePlayer() throws Exception {
        // The first video stalls 2000 ms into playback for 1500 ms.
        first.scheduleBufferUnderrunAtOffset(2000, 1500);
        VrPlayerActivity vr = video(0, 0);
        later(600);
        later(2000);
        // 600 ms of preparation and 2000 ms of playback reach the stall, so the spinner shows.
        assertEquals(View.VISIBLE, vr.findViewById(R.id.progress).getVisibility());
        later(1500);
        // 1500 ms later the stall is over and the spinner is hidden again, with the player still
        // open.
        assertEquals(View.GONE, vr.findViewById(R.id.progress).getVisibility());
        assertFalse(vr.isFinishing());
        // Running the clock past the 125 s length ends playback, which finishes the activity.
        later(125000);
        assertTrue(vr.isFinishing());
    }

    @Test
    public void pictureCounterStopsAtBothEndsAndTheSideListSwitchesSets() throws Exception {
        BitmapPlayerActivity bmp = open(0, 1, BitmapPlayerActivity.class);
        bmp.findViewById(R.id.iv_shang_bit).performClick();
        // "Previous" on the first picture leaves the counter at 1/2.
        assertEquals("1/2", text(bmp, R.id.video_toolbar_time_tv));
        bmp.findViewById(R.id.iv_xia_bit).performClick();
        bmp.findViewById(R.id.iv_xia_bit).performClick();
        // Two clicks on "next" from picture 1 stop at the last one, 2/2.
        assertEquals("2/2", text(bmp, R.id.video_toolbar_time_tv));

        bmp.findViewById(R.id.selectImg).performClick();
        ListView list = (ListView) bmp.findViewById(R.id.selects_list);
        assertEquals(2, list.getAdapter().getCount());
        row(list, 1).performClick();
        // The side list's second set has three pictures, and switching starts its counter again at
        // 1.
        assertEquals("1/3", text(bmp, R.id.video_toolbar_time_tv));
        assertEquals("全景图片：月子餐厅", text(bmp, R.id.title));
        // The catalogue mark for group 0, child 4 is written asynchronously, hence the polling.
        until(() -> "1".equals(task(0, 4).get("last_location")));

        ImageViewActivity img = open(3, 0, ImageViewActivity.class);
        img.findViewById(R.id.selectImg).performClick();
        // Row 1 of the courseware side list switches to a three-page set.
        row((ListView) img.findViewById(R.id.selects_list), 1).performClick();
        assertEquals(3, ((ViewPager) img.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals("1/3  每日查房", text(img, R.id.image_view_activity_tv));
        ((ViewPager) img.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Page 2 has an empty caption, so only the counter and the two spaces remain.
        assertEquals("2/3  ", text(img, R.id.image_view_activity_tv));
        until(() -> "1".equals(task(3, 1).get("last_location")));
    }

    // ---- helpers ----

    private ExpandableListAdapter adapter() {
        // Read from the fragment's view each time, so it reflects whatever adapter the catalogue
        // holds now.
        return ((ExpandableListView) cat.getView().findViewById(R.id.course_catalogue_list)).getExpandableListAdapter();
    }

    private HashMap<?, ?> task(int g, int c) {
        // Each catalogue child is a HashMap of its fields, such as "last_location".
        return (HashMap<?, ?>) adapter().getChild(g, c);
    }

    private <T extends Activity> T open(int g, int c, Class<T> screen) throws Exception {
        return launch(g, c, screen).setup().get();
    }

    /** Taps a catalogue row, confirms playing off Wi-Fi, and builds the screen the catalogue asks for. */
    private <T extends Activity> ActivityController<T> launch(int g, int c, Class<T> screen) throws Exception {
        ExpandableListView list = (ExpandableListView) cat.getView().findViewById(R.id.course_catalogue_list);
        // The child row is built fresh from the adapter, and its content layout takes the click as
        // a tap on the catalogue row would.
        adapter().getChildView(g, c, false, null, list).findViewById(R.id.catalogue_content_layout).performClick();
        // The off-Wi-Fi warning appears asynchronously; accepting it lets the host start the
        // viewer.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog warn = ShadowAlertDialog.getLatestAlertDialog();
        warn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Checks the host asked for the expected viewer before building it from that same intent.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Returned unstarted, so open() can run setup() while other callers drive the lifecycle
        // themselves.
        return Robolectric.buildActivity(screen, intent);
    }

    private VrPlayerActivity video(int g, int c) throws Exception {
        return open(g, c, VrPlayerActivity.class);
    }

    /** Lets the main looper's clock run on by ms. */
    private static void later(long ms) {
        // Runs every main-looper task due within the next ms on the paused clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for the picture on show: Picasso hands it over on a delay of its own clock. */
    private static void loaded(Activity a) throws Exception {
        // Up to 100 rounds of 250 ms looper time plus a 20 ms real sleep, giving the loader's own
        // threads time to post the picture; that is at most 25 s of looper time.
        for (int i = 0; i < 100 && a.findViewById(R.id.progress).getVisibility() != View.GONE; i++) {
            later(250);
            Thread.sleep(20);
        }
        assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
    }

    /** Where an animation leaves a bar at its end, in the bar's heights (down is positive). */
    private static float shift(Animation a) {
        // The bar is given a height of 50 px, so a slide by its own height moves it 50 px.
        a.initialize(320, 50, 320, 480);
        a.setStartTime(0);
        Transformation t = new Transformation();
        // With the start at 0, asking for the transformation at the duration gives the animation's
        // end state.
        a.getTransformation(a.getDuration(), t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        // Y translation in bar heights: -50 px gives -1 (up by one height), +50 px gives +1.
        return m[Matrix.MTRANS_Y] / 50;
    }

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static void tap(View v) {
        // Down at 0 ms and up at 50 ms at the same point form one short tap with no movement.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
