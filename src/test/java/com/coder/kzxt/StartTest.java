/*
 * Drives the launch screen under Robolectric against a StubServer that is started once for the
 * class and reset before each test. The tests cover the consent dialog, two rounds of permission
 * requests, the config fetch and the counted-down splash ad, ending at the main tab screen. Each
 * test builds a fresh WelcomeActivity and answers its permission requests through
 * TestSupport.answerPermissions. It waits for background work with TestSupport.until and reads the
 * activity the screen started through next. Tests that point the static Constants.BASE_URL
 * elsewhere rely on restore to put the saved value back, since every test shares that field.
 */
package com.coder.kzxt;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.coder.kzxt.activity.MainBottomTabPagerActivity;
import com.coder.kzxt.activity.PersonCentreFragment;
import com.coder.kzxt.activity.RoleFragment;
import com.coder.kzxt.activity.TextView_Link_Activity;
import com.coder.kzxt.activity.WelcomeActivity;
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
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import stub.server.StubServer;

import static com.coder.kzxt.TestSupport.answerPermissions;
import static com.coder.kzxt.TestSupport.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: WelcomeActivity (consent, permissions, config, splash ad) to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Captured once at class load, before any test rewrites the static field, so restore can undo
     * the unreachable or silent addresses that the failure tests set.
     */
    private static final String BASE = Constants.BASE_URL;
    /**
     * Reads and writes the same stored preferences the activity uses, so a test can preset consent
     * and check the config values saved from the server reply.
     */
    private final PublicUtils pu = new PublicUtils(RuntimeEnvironment.getApplication());
    /**
     * Set by each test; skip and next read from it, so they only work after the test has built the
     * activity.
     */
    private WelcomeActivity welcome;

    @BeforeClass
    public static void server() {
        // Started once for the whole class; reset before each test then clears what earlier tests
        // changed on the server.
        StubServer.ensureStarted();
    }

    @Before
    public void fresh() {
        StubServer.reset();
        // Permissions start out denied, so each test sees the activity request them instead of
        // finding them already granted.
        TestSupport.denyPermissions();
    }

    @After
    public void restore() {
        Constants.BASE_URL = BASE;
    }

    @Test
    public void firstStartAsksConsentThenPermissionsThenShowsAdThenMain() throws Exception {
        // setup takes the activity through create, start and resume; on a first start, with no
        // stored consent, that shows the consent dialog before anything else.
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("温馨提示", text(d.findViewById(R.id.title)));
        assertEquals("不同意", text(d.findViewById(R.id.leftTextView)));
        // No permission request may come before consent is given.
        assertNull(shadowOf(welcome).getLastRequestedPermission());
        d.findViewById(R.id.rightTextView).performClick();
        assertFalse(d.isShowing());
        assertTrue(pu.getYINSI_OK());
        // The first round is answered granted, and the returned array is what the activity asked
        // for in that round. Answering it leads straight to the second round of two permissions.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_COARSE_LOCATION}, answerPermissions(welcome, true));
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, answerPermissions(welcome, true));
        // The skip label and the stored admin mobile both depend on background requests, so the
        // test polls until both have arrived.
        until(() -> skip().isShown() && !pu.getAdminMobile().isEmpty());
        assertEquals("0", pu.getDownloadFlag());
        assertEquals("400-800-1234", pu.getAdminMobile());
        assertEquals("每行输入一个学员的手机号或邮箱", pu.getCourseClassImportMemberTip());
        assertTrue(welcome.findViewById(R.id.wel_ad).isShown());
        // The countdown starts at 3, and each tick moves the main looper clock one second. The
        // label goes 3, 2, 1, and the activity is finishing after the third tick.
        assertEquals("3 跳过", text(skip()));
        tick(1);
        assertEquals("2 跳过", text(skip()));
        assertFalse(welcome.isFinishing());
        tick(1);
        assertEquals("1 跳过", text(skip()));
        tick(1);
        assertTrue(welcome.isFinishing());
        // The main screen is the only activity started; the null check after it shows nothing else
        // follows.
        Intent main = next(MainBottomTabPagerActivity.class);
        assertEquals("main", main.getStringExtra("from"));
        assertNull(shadowOf(welcome).getNextStartedActivity());

        // the main screen: home and me tabs in a pager, both created at once
        MainBottomTabPagerActivity host = Robolectric.buildActivity(MainBottomTabPagerActivity.class, main).setup().get();
        // The intent the welcome screen sent is reused, so the host starts with the same extras as
        // in the app. Tab clicks then move the pager: the me tab selects item 1 and the home tab
        // item 0.
        ViewPager pager = (ViewPager) host.findViewById(R.id.main_viewpager);
        List<Fragment> tabs = host.getSupportFragmentManager().getFragments();
        assertEquals(2, tabs.size());
        assertTrue(tabs.get(0) instanceof RoleFragment);
        assertTrue(tabs.get(1) instanceof PersonCentreFragment);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(tabs.get(0).getUserVisibleHint());
        // The second tab already has a view while unselected, which shows both fragments were
        // created together.
        assertNotNull(tabs.get(1).getView());
        host.findViewById(R.id.main_tab_me).performClick();
        assertEquals(1, pager.getCurrentItem());
        host.findViewById(R.id.main_tab_home).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertNotNull(host.getHandler());
    }

    @Test
    public void consentLinksOpenTheAgreementsAndDisagreeCloses() throws Exception {
        // Consent is not preset, so the dialog is the first thing shown.
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = (TextView) d.findViewById(R.id.message);
        Spanned s = (Spanned) message.getText();
        // The dialog message is Spanned text holding exactly two clickable spans, one per
        // agreement. Each span is invoked directly through onClick on the message view.
        ClickableSpan[] links = s.getSpans(0, s.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            link.onClick(message);
            Intent page = next(TextView_Link_Activity.class);
            String title = page.getStringExtra("title");
            // The linked text is the span's own range of the message. It is compared with the
            // agreement name quoted in book-title marks.
            String linked = s.subSequence(s.getSpanStart(link), s.getSpanEnd(link)).toString();
            // TestSupport.page fetches web_url, and the page's HTML title must equal the title
            // extra, so the intent and the served page agree.
            assertTrue(TestSupport.page(page.getStringExtra("web_url")).contains("<title>" + title + "</title>"));
            if (title.equals("隐私政策")) {
                assertEquals("《隐私政策》", linked);
                assertEquals(Constants.YISI_XIEYI_HTML, page.getStringExtra("web_url"));
            } else {
                assertEquals("用户服务协议", title);
                assertEquals("《用户服务协议》", linked);
                assertEquals(Constants.USER_XIEYI_HTML, page.getStringExtra("web_url"));
            }
        }
        // The left button declines: the activity finishes, consent stays unset and no permission
        // is ever requested.
        d.findViewById(R.id.leftTextView).performClick();
        assertTrue(welcome.isFinishing());
        assertFalse(pu.getYINSI_OK());
        assertNull(shadowOf(welcome).getLastRequestedPermission());
    }

    @Test
    public void secondStartSkipsConsentAndRefusedPermissionsAreAskedAgainThenClose() throws Exception {
        // With consent already stored, no dialog appears and the permission rounds start at once.
        pu.setYINSI_OK(true);
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        answerPermissions(welcome, false); // round 1 refused: round 2 is asked anyway
        // The second round starts even though the first was refused, and it asks for
        // READ_PHONE_STATE first.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(welcome).getLastRequestedPermission().requestedPermissions[0]);
        answerPermissions(welcome, false); // round 2 refused: it explains; cancel closes the app
        // The second refusal shows an explanation AlertDialog, and its negative button closes the
        // app.
        AlertDialog why = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(why.isShowing());
        why.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work the click posted, before checking that the activity
        // is finishing without starting another.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(welcome.isFinishing());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void adTapOpensItsLinkAndSkipOpensMain() throws Exception {
        // Brings a screen with consent preset and both rounds granted to the visible ad countdown.
        toAd();
        // Tapping the ad image opens its link page with the welcome origin and a fixed title, and
        // it finishes this screen.
        welcome.findViewById(R.id.wel_ad).performClick();
        Intent link = next(TextView_Link_Activity.class);
        assertEquals(Constants.URLHeader + "/Content/Article/detailAction/id/1", link.getStringExtra("web_url"));
        assertEquals("welcome", link.getStringExtra("from"));
        assertEquals("广告", link.getStringExtra("title"));
        assertTrue(welcome.isFinishing());

        // A second, fresh welcome screen is built, so the skip path is checked apart from the tap
        // path.
        toAd();
        skip().performClick();
        assertEquals("main", next(MainBottomTabPagerActivity.class).getStringExtra("from"));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void withoutAnAdReplyTheMainScreenOpensAtOnce() throws Exception {
        // The test expects nothing to listen on port 1 of the local host. The ad request therefore
        // fails, and the main screen opens without any countdown.
        Constants.BASE_URL = "http://127.0.0.1:1/Mobile/Index/";
        pu.setYINSI_OK(true);
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        answerPermissions(welcome, true);
        answerPermissions(welcome, true);
        until(() -> welcome.isFinishing());
        // The skip countdown was never shown.
        assertFalse(skip().isShown());
        next(MainBottomTabPagerActivity.class);
    }

    @Test
    public void slowAdReplyOpensTheMainScreenOnceAfterFiveSeconds() throws Exception {
        pu.setYINSI_OK(true);
        try (ServerSocket silent = new ServerSocket(0)) { // takes the requests and never answers
            // Pointing the base URL at the open but silent socket makes the requests connect and
            // then wait, so only the five-second limit can move the screen on.
            Constants.BASE_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/Mobile/Index/";
            welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            answerPermissions(welcome, true);
            answerPermissions(welcome, true);
            until(() -> welcome.isFinishing()); // the five seconds ran out
            next(MainBottomTabPagerActivity.class);
        }
        Thread.sleep(1000); // the closed socket fails the ad request at last: nothing more opens
        shadowOf(Looper.getMainLooper()).idle();
        // The late failure must not start a second main screen or bring up the skip label.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertFalse(skip().isShown());
    }

    /**
     * Called twice within one test, so it denies permissions again first; otherwise the second
     * screen would find them granted and skip the request rounds.
     */
    private void toAd() throws Exception {
        TestSupport.denyPermissions();
        pu.setYINSI_OK(true);
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        answerPermissions(welcome, true);
        answerPermissions(welcome, true);
        until(() -> skip().isShown());
    }

    private TextView skip() {
        return (TextView) welcome.findViewById(R.id.goto_app);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Moves the main looper clock forward by the given seconds and runs the delayed messages due
     * in that span, which drives the countdown.
     */
    private static void tick(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Takes the next started intent off the welcome screen's queue and asserts it targets the
     * given class. Because the intent is removed, a second call sees the following start or null.
     */
    private Intent next(Class<?> screen) {
        Intent i = shadowOf(welcome).getNextStartedActivity();
        assertNotNull(i);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }
}
