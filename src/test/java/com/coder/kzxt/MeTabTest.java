/*
 * Tests the profile tab fragment inside MainBottomTabPagerActivity under Robolectric, against
 * StubServer. They cover what guests and signed-in users see, which screen each menu row starts,
 * how balance and coins arrive from the server and from broadcasts, and how the header background
 * is taken, cropped, saved and shown again. Every test first calls start(), which stores the
 * controller and the PersonCentreFragment it finds; the view, text and click helpers all read
 * through that fragment, so nothing works before start. A test that signs in partway destroys the
 * controller and calls start again, so the fragment is rebuilt with the new login state.
 */
package com.coder.kzxt;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.coder.kzxt.activity.LoginActivity;
import com.coder.kzxt.activity.MainBottomTabPagerActivity;
import com.coder.kzxt.activity.MyJiFenActivity;
import com.coder.kzxt.activity.MyXueFenActivity;
import com.coder.kzxt.activity.My_Balance_Activity;
import com.coder.kzxt.activity.My_Course_Activity;
import com.coder.kzxt.activity.My_Order_Activity;
import com.coder.kzxt.activity.PersonCentreFragment;
import com.coder.kzxt.activity.SettingActivity;
import com.coder.kzxt.activity.TextView_Link_Activity;
import com.coder.kzxt.activity.User_Info_Activity;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomListDialog;
import com.gk.women.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stub.server.StubServer;

import static com.coder.kzxt.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me" tab (PersonCentreFragment) in the main screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    /**
     * One application context for the whole test; pu works on it, so the test can plant values
     * before a screen reads them and check what the fragment stored.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final PublicUtils pu = new PublicUtils(app);
    /**
     * Replaced by every start(); the helpers always act on the latest activity, so an earlier one
     * must be destroyed before start is called again.
     */
    private ActivityController<MainBottomTabPagerActivity> ctl;
    /**
     * Null until start() finds the fragment; view() dereferences it without a check.
     */
    private PersonCentreFragment me;

    @BeforeClass
    public static void server() {
        // Runs once for the class, before any activity is built, so the first server request can
        // be answered.
        StubServer.ensureStarted();
    }

    @Before
    public void fresh() {
        // Clears server state left by earlier tests; the storage state is set to mounted because
        // the camera path refuses to run without it.
        StubServer.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void restore() {
        // Resets permission state with the shared helper after each test, so an answer given in
        // one test does not carry into the next.
        TestSupport.denyPermissions();
    }

    // ---- jobs ----

    @Test
    public void guestSeesLoginBlockAndUserSeesBalanceAndCoinsFromServer() throws Exception {
        // No signIn has happened yet in this test, so the fragment is built for a guest.
        start();
        assertEquals(View.VISIBLE, view(R.id.user_img_loginregistion).getVisibility());
        assertEquals(View.GONE, view(R.id.user_img_layout).getVisibility());
        click(R.id.user_img_picture_nologin);
        // A guest tapping the picture gets the login screen started for a result, tagged with
        // where it came from.
        IntentForResult login = nextForResult(LoginActivity.class);
        assertEquals("mainActivity", login.intent.getStringExtra("from"));
        // The fragment reads the login state when it is built, so the activity is torn down before
        // signing in and starting again.
        ctl.pause().stop().destroy();

        TestSupport.signIn("student");
        // Blanking the stored values makes the first labels show zeros, so the later numbers can
        // only have come from the server.
        pu.setBalance("");
        pu.setCoin("");
        start();
        assertEquals("余额：0.00", text(R.id.user_balance_text));
        assertEquals("金币：0", text(R.id.user_cointext));
        ctl.get().findViewById(R.id.main_tab_me).performClick(); // showing the tab reloads both
        // The reload is asynchronous, so until() polls until both labels show the server's values.
        until(() -> text(R.id.user_balance_text).equals("余额：88.50") && text(R.id.user_cointext).equals("金币：30"));
        assertEquals("88.50", pu.getBalance());
        assertEquals("30", pu.getCoin());
        // each return from a screen reloads them again
        click(R.id.user_balance);
        IntentForResult balance = nextForResult(My_Balance_Activity.class);
        // Plants a wrong balance, then returns a cancelled result; the reload runs even on cancel
        // and writes the server's 88.50 back.
        pu.setBalance("1");
        shadowOf(ctl.get()).receiveResult(balance.intent, Activity.RESULT_CANCELED, null);
        until(() -> pu.getBalance().equals("88.50"));

        // Once signed in, the same picture opens the profile screen with a plain start, not for a
        // result.
        click(R.id.user_img_picture);
        Intent profile = shadowOf(ctl.get()).getNextStartedActivity();
        assertEquals(User_Info_Activity.class.getName(), profile.getComponent().getClassName());
    }

    @Test
    public void menuRowsAskGuestsToLogInAndOpenTheirScreensForUsers() throws Exception {
        start();
        // Each pair is a menu row and the "from" tag a guest's login screen gets when that row is
        // tapped.
        Object[][] rows = {
                {R.id.sliding_my_course_layout, "my_course_activity"},
                {R.id.sliding_my_questions_layout, "my_question_activity"},
                {R.id.sliding_my_jifen_layout, "MyJiFenActivity"},
                {R.id.sliding_my_xuefen_layout, "MyXueFenActivity"},
                {R.id.sliding_my_posters_layout, "mypostersactivity"},
                {R.id.sliding_my_gambit_layout, "mysendgambitactivity"},
                {R.id.sliding_my_order_layout, "myorderactivity"},
                {R.id.sliding_my_exam_layout, "myExamActivity"},
                {R.id.sliding_my_practice_layout, "myHomeWorkActivity"},
                {R.id.sliding_my_collection_layout1, "mysendcollectionactivity"},
                {R.id.sliding_my_down_layout1, "downloadManagerActvity"},
        };
        for (Object[] row : rows) {
            // nextForResult consumes the intent it checks, so each pass sees only the login screen
            // started by its own click.
            click((Integer) row[0]);
            assertEquals(row[1], nextForResult(LoginActivity.class).intent.getStringExtra("from"));
        }
        // The notification entry also sends a guest to login, but with a plain start and its own
        // tag.
        click(R.id.notification);
        Intent i = shadowOf(ctl.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("mainfragment_noti", i.getStringExtra("from"));
        // The teaching row stays hidden for this account.
        assertEquals(View.GONE, view(R.id.sliding_my_teaching_layout).getVisibility());
        // The service agreement needs no login: it opens the link screen with a fixed title and
        // the constant page address.
        click(R.id.sliding_my_fuwuxieyi_layout);
        i = shadowOf(ctl.get()).getNextStartedActivity();
        assertEquals(TextView_Link_Activity.class.getName(), i.getComponent().getClassName());
        assertEquals("用户服务协议", i.getStringExtra("title"));
        assertEquals(Constants.USER_XIEYI_HTML, i.getStringExtra("web_url"));
        // The questionnaire leaves the app through an ACTION_VIEW intent on a fixed web address.
        click(R.id.questionnaire);
        i = shadowOf(ctl.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://sojump.com/jq/8933015.aspx", i.getDataString());
        ctl.pause().stop().destroy();

        TestSupport.signIn("student");
        start();
        // Signed in, these rows open their own screens instead of login, still for a result with
        // request code 3.
        Object[][] screens = {
                {R.id.sliding_my_course_layout, My_Course_Activity.class},
                {R.id.sliding_my_jifen_layout, MyJiFenActivity.class},
                {R.id.sliding_my_xuefen_layout, MyXueFenActivity.class},
                {R.id.sliding_my_order_layout, My_Order_Activity.class},
        };
        for (Object[] row : screens) {
            click((Integer) row[0]);
            nextForResult((Class<?>) row[1]);
        }
    }

    @Test
    public void headerBackgroundIsPickedCroppedAndShownAgainAtNextStart() throws Exception {
        start();
        ImageView bg = (ImageView) view(R.id.user_img_bg);
        // Kept so later checks can compare drawables by identity, not by content.
        Drawable layoutPicture = bg.getDrawable();
        // a return from a menu screen leaves the header picture alone
        click(R.id.sliding_my_set_layout);
        // A cancelled return from settings must neither replace the header picture nor set the
        // custom-background flag.
        shadowOf(ctl.get()).receiveResult(nextForResult(SettingActivity.class).intent, Activity.RESULT_CANCELED, null);
        assertSame(layoutPicture, bg.getDrawable());
        assertFalse(pu.getIsUserBg());

        // The dialog's three choices, in order: camera, album, cancel.
        ListView items = openBackgroundDialog();
        assertEquals("拍照", items.getAdapter().getItem(0));
        assertEquals("从相册选择", items.getAdapter().getItem(1));
        assertEquals("取消", items.getAdapter().getItem(2));
        // Item 1 picks from the album through an ACTION_PICK intent for images.
        clickItem(items, 1);
        IntentForResult pick = shadowOf(ctl.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The returned content Uri is passed straight on as the data of a crop request.
        shadowOf(ctl.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        IntentForResult crop = shadowOf(ctl.get()).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        // The crop writes to a fixed file in BG_PIC_URL, so each new pick overwrites the last one.
        File out = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(new File(Constants.BG_PIC_URL, "yunketang_bg.jpg"), out);
        // No crop screen runs under Robolectric, so a 30 by 20 picture is written where the crop
        // would save its result.
        writePicture(out); // what the crop screen saves
        // A successful crop loads that file into the header and sets the flag that makes later
        // starts use it.
        shadowOf(ctl.get()).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertNotSame(layoutPicture, bg.getDrawable());
        assertTrue(pu.getIsUserBg());
        ctl.pause().stop().destroy();

        start();
        // After a restart the header shows the saved file; its 30 by 20 size tells it apart from
        // the layout's picture.
        Bitmap shown = ((BitmapDrawable) ((ImageView) view(R.id.user_img_bg)).getDrawable()).getBitmap();
        assertEquals(30, shown.getWidth()); // the cropped picture, not the layout's
        assertEquals(20, shown.getHeight());
    }

    // ---- rules ----

    @Test
    public void balanceAndCoinBroadcastsUpdateTheHeader() throws Exception {
        // Only a signed-in fragment shows the balance and coin header these broadcasts update.
        TestSupport.signIn("student");
        start();
        // send() posts the broadcast and idles the main looper, so the receiver has run before the
        // asserts.
        send("android.intent.action.GK_MY_COIN", "myCoin", "45");
        assertEquals("金币：45", text(R.id.user_cointext));
        assertEquals("45", pu.getCoin());
        send("android.intent.action.GK_MY_BALANCE", "myBalance", "12.00");
        assertEquals("余额：12.00", text(R.id.user_balance_text));
        assertEquals("12.00", pu.getBalance());
        // empty values show zero under their own labels and keep the stored ones
        send("android.intent.action.GK_MY_BALANCE", "myBalance", "");
        assertEquals("余额：0.00", text(R.id.user_balance_text));
        send("android.intent.action.GK_MY_COIN", "myCoin", "");
        assertEquals("金币：0", text(R.id.user_cointext));
        assertEquals("12.00", pu.getBalance());
        assertEquals("45", pu.getCoin());
    }

    @Test
    public void takingAPictureNeedsStorageThenACamera() throws Exception {
        start();
        // With storage removed, the camera choice only shows a toast: the dialog stays open and no
        // permission is requested.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ListView items = openBackgroundDialog();
        clickItem(items, 0);
        assertEquals("没有存储卡，无法保存图片", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(ctl.get()).getLastRequestedPermission());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With storage mounted, the camera permission is requested first; answerPermissions grants
        // it and returns what was asked.
        clickItem(items, 0);
        assertEquals("android.permission.CAMERA", TestSupport.answerPermissions(ctl.get(), true)[0]);
        // No activity resolves ACTION_IMAGE_CAPTURE yet, so a toast is shown and nothing is
        // started.
        assertEquals("没有可用的相机", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(ctl.get()).getNextStartedActivity());

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        // Registers a camera activity with the package manager so the capture intent now resolves.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        clickItem(openBackgroundDialog(), 0);
        IntentForResult shot = shadowOf(ctl.get()).getNextStartedActivityForResult();
        // Clears the queue so the null check below can only see an activity started by the
        // cancelled result.
        shadowOf(ctl.get()).clearNextStartedActivities();
        // A cancelled capture means no photo, so no crop may follow.
        shadowOf(ctl.get()).receiveResult(shot.intent, Activity.RESULT_CANCELED, null); // backed out: no photo
        assertNull(shadowOf(ctl.get()).getNextStartedActivity());
        clickItem(openBackgroundDialog(), 0);
        shot = shadowOf(ctl.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri photo = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo goes to HEAD_PIC_URL, under the same file name the crop output uses in
        // BG_PIC_URL.
        assertEquals(new File(Constants.HEAD_PIC_URL, "yunketang_bg.jpg").getPath(), photo.getPath());
        // The OK result carries no data; the crop is started on the Uri that was passed as
        // EXTRA_OUTPUT.
        shadowOf(ctl.get()).receiveResult(shot.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(ctl.get()).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(photo, crop.intent.getData());
        // backing out of the crop leaves the header picture as it was
        Drawable shown = ((ImageView) view(R.id.user_img_bg)).getDrawable();
        // Cancelling the crop keeps the same drawable and leaves the custom-background flag off.
        shadowOf(ctl.get()).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        assertSame(shown, ((ImageView) view(R.id.user_img_bg)).getDrawable());
        assertFalse(pu.getIsUserBg());
    }

    // ---- helpers ----

    private void start() {
        // setup() runs create, start and resume and makes the activity visible, so the fragment's
        // view already exists when the loop below searches for it.
        ctl = Robolectric.buildActivity(MainBottomTabPagerActivity.class, new Intent().putExtra("from", "main")).setup();
        me = null;
        // Keeps the last PersonCentreFragment in the list; the assert fails the test when the
        // activity holds none.
        for (Fragment f : ctl.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonCentreFragment) {
                me = (PersonCentreFragment) f;
            }
        }
        assertNotNull(me);
    }

    private View view(int id) {
        // Looks up ids only inside the fragment's own view, not the whole activity.
        return me.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
    }

    /** The screen started for a result (request code 3 of the fragment). */
    private IntentForResult nextForResult(Class<?> screen) {
        // Pops the next for-result start. The support FragmentActivity packs the fragment's index
        // into the upper 16 bits of the request code, so masking keeps the fragment's own code:
        // 0x10003 & 0xffff gives 3.
        IntentForResult r = shadowOf(ctl.get()).getNextStartedActivityForResult();
        assertNotNull(r);
        assertEquals(screen.getName(), r.intent.getComponent().getClassName());
        assertEquals(3, r.requestCode & 0xffff);
        return r;
    }

    private ListView openBackgroundDialog() {
        // The tap must open a CustomListDialog; its list is returned so items can be clicked.
        click(R.id.user_img_bg);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomListDialog);
        return ((CustomListDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private void send(String action, String key, String value) {
        app.sendBroadcast(new Intent(action).putExtra(key, value));
        // Broadcasts are delivered on the main looper, so idling it runs the receiver before send
        // returns.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    private static void clickItem(ListView v, int pos) {
        // Inflates a fresh row from the adapter and passes pos as both position and id, so the
        // item listener sees the chosen index.
        v.performItemClick(v.getAdapter().getView(pos, null, v), pos, pos);
    }

    private static void writePicture(File f) throws Exception {
        // Creates missing folders first, since the crop folder may not exist yet; the 30 by 20
        // JPEG lets the reload check its size.
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }
}
