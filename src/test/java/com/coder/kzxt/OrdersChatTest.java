/*
 * Robolectric tests against StubServer for order submission and payment, the order list,
 * one-to-one and live-room chat over the IM library, the nearby-place list, and the local video
 * cache proxy. Before each test the server is reset and the seed student is signed in, both in the
 * app's preferences and in TIMManager as 1001; after each test the IM login is repeated because
 * two tests drop that session. open() builds each activity through its whole lifecycle, row()
 * inflates list rows straight from their adapters, and until() polls for asynchronous replies.
 * Payment state lives in a map kept in the system properties, which markOrderPaid writes.
 */
package com.coder.kzxt;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.cloud.videocache.Config;
import com.baidu.cloud.videocache.HlsProxyCache;
import com.baidu.cloud.videocache.HttpProxyCache;
import com.baidu.cloud.videocache.ProxyCacheException;
import com.baidu.cloud.videocache.ProxyCacheFactory;
import com.coder.kzxt.activity.ChatNewActivity;
import com.coder.kzxt.activity.MapLocationActivity;
import com.coder.kzxt.activity.My_Order_Activity;
import com.coder.kzxt.activity.Sign_Student_Activity_New;
import com.coder.kzxt.activity.SubmitOrderActivity;
import com.coder.kzxt.activity.VideoLiveActivity;
import com.coder.kzxt.activity.VideoViewPlayingActivity;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.PlayVideoServer;
import com.coder.kzxt.utils.PublicUtils;
import com.gk.women.R;
import com.sun.net.httpserver.HttpServer;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import stub.server.StubServer;

import static com.coder.kzxt.TestSupport.deliver;
import static com.coder.kzxt.TestSupport.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: orders, chat, the location list and the video cache, as the seed student, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OrdersChatTest {
    /**
     * The PublicUtils on this context sets the user name the chat lines are labelled with.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final PublicUtils pu = new PublicUtils(app);

    @BeforeClass
    public static void server() {
        StubServer.ensureStarted();
    }

    @Before
    public void fresh() throws Exception {
        // Resets the server, then signs the student in to the app and to IM as 1001, so every test
        // starts signed in on both.
        StubServer.reset();
        TestSupport.signIn("student");
        pu.setUname("student");
        imLogin("1001");
    }

    @After
    public void imBack() {
        // Two tests null the IM session, so the login is done again so the next test does not
        // start without one.
        imLogin("1001");
    }

    // ---- jobs ----

    @Test
    public void submitOrderTotalsFollowTheCheckedItemsAndTheOrderStaysUnpaid() throws Exception {
        // joining a paid course asks for an order first
        TestSupport.signIn("wangfang");
        // Opens a course that is not public under another seed account; joining it must lead to an
        // order screen rather than straight into the course.
        VideoViewPlayingActivity course = open(VideoViewPlayingActivity.class, new Intent(app, VideoViewPlayingActivity.class)
                .putExtra("flag", "online").putExtra("treeid", "102").putExtra("publicCourse", "0"));
        course.findViewById(R.id.join_study).performClick();
        // The join request is asynchronous, so the test waits until some activity has been
        // started.
        until(() -> shadowOf(course).peekNextStartedActivity() != null);
        Intent buy = shadowOf(course).getNextStartedActivity();
        assertEquals(SubmitOrderActivity.class.getName(), buy.getComponent().getClassName());
        SubmitOrderActivity s = open(SubmitOrderActivity.class, buy);
        ListView list = (ListView) s.findViewById(R.id.list);
        // The order screen lists three items with one already checked, totalling 199.00.
        until(() -> list.getAdapter().getCount() == 3);
        assertEquals("已选 1 项 合计：¥199.00", totals(s));
        View service = row(list, 1);
        assertEquals("育婴师职业资格", text(service, R.id.course_name_text));
        assertEquals("发布者：市职业技能鉴定中心", text(service, R.id.course_publishName));
        assertEquals("4 课时", text(row(list, 0), R.id.course_publishName));

        // Unchecking row 0 brings the count and total to zero, and submitting then only shows a
        // toast.
        row(list, 0).findViewById(R.id.public_check).performClick();
        assertEquals("已选 0 项 合计：¥0.00", totals(s));
        s.findViewById(R.id.submit).performClick();
        assertEquals("请选择要购买的内容", ShadowToast.getTextOfLatestToast());
        // Checking the service row alone gives one item at 300.00.
        service.findViewById(R.id.public_check).performClick();
        assertEquals("已选 1 项 合计：¥300.00", totals(s));

        // A submit that succeeds starts the order screen with the new order id and finishes the
        // submit screen.
        s.findViewById(R.id.submit).performClick();
        until(() -> shadowOf(s).peekNextStartedActivity() != null);
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals(My_Order_Activity.class.getName(), i.getComponent().getClassName());
        assertTrue(s.isFinishing());
        String orderId = i.getStringExtra("orderId");
        My_Order_Activity o = open(My_Order_Activity.class, i);
        ListView items = (ListView) o.findViewById(R.id.detail_list);
        until(() -> items.getAdapter().getCount() == 1);
        assertEquals("育婴师职业资格", text(row(items, 0), R.id.course_name_text));
        // The (?s) flag lets .* run across the newlines in the order info, so only the id, the
        // unpaid state and the 300.00 total are pinned.
        assertTrue(text(o.getWindow().getDecorView(), R.id.order_info).matches("(?s)订单号：" + orderId + "\n状态：待支付\n.*¥300.00"));
        // the stand-in takes no payment: paying answers unpaid until the order is marked paid
        o.findViewById(R.id.pay).performClick();
        until(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        // Once the order is marked paid in the shared map, the next pay tap reports success and
        // the pay button is hidden.
        markOrderPaid(orderId);
        o.findViewById(R.id.pay).performClick();
        until(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, o.findViewById(R.id.pay).getVisibility());
    }

    @Test
    public void myOrdersListTheOrdersAndARowOpensItsItems() throws Exception {
        My_Order_Activity o = open(My_Order_Activity.class, new Intent(app, My_Order_Activity.class));
        ListView orders = (ListView) o.findViewById(R.id.list);
        // The seed account has exactly one order; its list item text pins a GK number, the unpaid
        // state and 199.00, separated by a full-width space.
        until(() -> orders.getAdapter().getCount() == 1);
        String order = orders.getAdapter().getItem(0).toString();
        assertTrue(order, order.matches("订单号：GK\\d+\n待支付　合计：¥199.00"));
        // Tapping the order shows its detail list in the same screen.
        orders.performItemClick(row(orders, 0), 0, 0);
        ListView items = (ListView) o.findViewById(R.id.detail_list);
        until(() -> items.getAdapter().getCount() == 1);
        View course = row(items, 0);
        assertEquals("母婴护理基础", text(course, R.id.course_name_text));
        // an in-house course shows its lesson count, not its teacher
        assertEquals("4 课时", text(course, R.id.course_publishName));
        assertEquals(View.GONE, course.findViewById(R.id.course_school).getVisibility());
        assertEquals("¥ 199", text(course, R.id.coursePrice));
        // Back closes the details: the order list is visible again and the detail layout gone.
        o.onBackPressed();
        assertEquals(View.VISIBLE, orders.getVisibility());
        assertEquals(View.GONE, o.findViewById(R.id.detail_layout).getVisibility());
    }

    @Test
    public void chatShowsSentAndDeliveredMessagesAndCountsOtherConversations() throws Exception {
        // Opens a one-to-one chat with the teacher's IM id gk_2002, at contact position 0.
        ChatNewActivity c = open(ChatNewActivity.class, new Intent(app, ChatNewActivity.class).putExtra("itemPos", 0)
                .putExtra("chatType", ChatNewActivity.CHATTYPE_C2C).putExtra("userName", "吴老师").putExtra("userId", "gk_2002"));
        assertEquals("吴老师", text(c.getWindow().getDecorView(), R.id.title));
        ListView contacts = (ListView) c.findViewById(R.id.contact_list), chat = (ListView) c.findViewById(R.id.chat_list);
        View teacher = row(contacts, contact(contacts, "吴老师"));
        // The open contact's row has an opaque white background.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) teacher.findViewById(R.id.relativeLayout).getBackground()).getColor());

        // A sent line is prefixed with the user name set in fresh(), labelled as the student's,
        // and the input is emptied.
        send(c, "老师好");
        assertEquals(1, chat.getAdapter().getCount());
        assertEquals("student: 老师好", text(row(chat, 0), R.id.content));
        assertEquals("学生", text(row(chat, 0), R.id.role_tv));
        assertEquals("", text(c.getWindow().getDecorView(), R.id.chat_edit));
        // An incoming message from gk_2002 is shown under the teacher's display name with the
        // teacher label.
        deliver(TIMConversationType.C2C, "gk_2002", "gk_2002", "请先看第二章");
        assertEquals("吴老师: 请先看第二章", text(row(chat, 1), R.id.content));
        assertEquals("老师", text(row(chat, 1), R.id.role_tv));

        // a message of another conversation adds its contact with an unread count
        deliver(TIMConversationType.C2C, "gk_2009", "gk_2009", "在吗");
        // The other conversation's message is not added to the open chat, which stays at two
        // lines; it appears as a new contact named by its id with an unread count of 1.
        assertEquals(2, chat.getAdapter().getCount());
        int other = contact(contacts, "gk_2009");
        assertEquals("1", text(row(contacts, other), R.id.unRead));
        assertEquals(View.VISIBLE, row(contacts, other).findViewById(R.id.unRead).getVisibility());
        // Switching to that contact shows its message, hides the unread badge and marks the
        // conversation read in TIMManager.
        contacts.performItemClick(row(contacts, other), other, 0);
        assertEquals("gk_2009: 在吗", text(row(chat, 0), R.id.content));
        assertEquals(View.INVISIBLE, row(contacts, other).findViewById(R.id.unRead).getVisibility());
        assertEquals(0, TIMManager.getInstance().getConversation(TIMConversationType.C2C, "gk_2009").getUnreadMessageNum());

        // without the IM login nothing is sent
        imLogout();
        // With the IM session dropped, sending shows the failure toast and the open chat keeps its
        // one line.
        send(c, "还在吗");
        assertEquals("消息发送失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, chat.getAdapter().getCount());
    }

    @Test
    public void liveLessonChatRoomCarriesTheRoomsMessagesAndEndsWith6014WithoutIm() throws Exception {
        // With the chat room open ("1"), the first line is the join notice, which shows no role
        // label.
        VideoLiveActivity v = open(VideoLiveActivity.class, live("1"));
        assertEquals("第一讲 学会倾听孩子", text(v.getWindow().getDecorView(), R.id.title));
        ListView chat = (ListView) v.findViewById(R.id.chat_list);
        assertEquals("student 进入了直播间", text(row(chat, 0), R.id.content));
        assertEquals(View.GONE, row(chat, 0).findViewById(R.id.role_tv).getVisibility());
        // Group messages for the lesson's room live_301 are appended with the sender's role.
        deliver(TIMConversationType.Group, "live_301", "gk_2001", "大家好");
        assertEquals("gk_2001: 大家好", text(row(chat, 1), R.id.content));
        assertEquals("老师", text(row(chat, 1), R.id.role_tv));
        send(v, "老师好");
        assertEquals("student: 老师好", text(row(chat, 2), R.id.content));
        // A message for another room is ignored, so the count stays at 3.
        deliver(TIMConversationType.Group, "live_999", "gk_2001", "别的直播间");
        assertEquals(3, chat.getAdapter().getCount());

        imLogout();
        // Sending with no IM session finishes the live screen with result code 6014.
        send(v, "还在吗");
        assertTrue(v.isFinishing());
        assertEquals(6014, shadowOf(v).getResultCode());

        // With the room closed ("0"), the closed notice is shown and the input row hidden.
        VideoLiveActivity closed = open(VideoLiveActivity.class, live("0"));
        assertEquals(View.VISIBLE, closed.findViewById(R.id.chat_closed).getVisibility());
        assertEquals(View.GONE, closed.findViewById(R.id.chat_input_layout).getVisibility());
    }

    @Test
    public void locationListChecksTheCurrentPlaceAndSaysWhenThereIsNone() throws Exception {
        // The location list needs coarse location permission and a last known network fix to build
        // its rows.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.9770);
        here.setLongitude(116.3175);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // the student's sign-in screen opens the list from its "签到位置" row
        Sign_Student_Activity_New sign = open(Sign_Student_Activity_New.class, new Intent(app, Sign_Student_Activity_New.class));
        ViewGroup body = (ViewGroup) sign.findViewById(R.id.plain_body);
        // The place row is the second-to-last child of the sign-in body.
        View row = body.getChildAt(body.getChildCount() - 2);
        assertEquals("签到位置", ((TextView) row).getText().toString());
        row.performClick();
        Intent opened = shadowOf(sign).getNextStartedActivity();
        assertEquals(MapLocationActivity.class.getName(), opened.getComponent().getClassName());
        MapLocationActivity m = open(MapLocationActivity.class, opened);
        ListView list = (ListView) m.findViewById(R.id.list);
        // With a fix the list fills with four rows once the lookup returns.
        until(() -> list.getAdapter().getCount() == 4);
        View place = row(list, 1);
        assertEquals("海淀黄庄地铁站", text(place, R.id.adName));
        assertEquals("地铁4号线;地铁10号线", text(place, R.id.snippet));
        // Row 1 is not the current place: its check mark is hidden and its snippet shown.
        assertEquals(View.GONE, place.findViewById(R.id.selectImg).getVisibility());
        // the current place is checked, also on a row view that showed a place before
        View current = list.getAdapter().getView(0, place, list);
        assertEquals("海淀黄庄地铁站", text(current, R.id.adName));
        assertEquals(View.VISIBLE, current.findViewById(R.id.selectImg).getVisibility());
        assertEquals(View.GONE, current.findViewById(R.id.snippet).getVisibility());

        // Without a fix the list holds only a single failure row, filled in at once without
        // waiting.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        MapLocationActivity none = open(MapLocationActivity.class, new Intent(app, MapLocationActivity.class));
        ListView empty = (ListView) none.findViewById(R.id.list);
        assertEquals(1, empty.getAdapter().getCount());
        assertEquals("定位失败", text(row(empty, 0), R.id.adName));
    }

    @Test
    public void videoCachePicksTheSourceByMediaTypeAndServesOnlineFilesFromTheCache() throws Exception {
        // The cache directory sits under the app cache with a size of 1 << 20, that is 1048576
        // bytes.
        Config config = new Config(new File(app.getCacheDir(), "vc"), 1 << 20, null);
        // The playlist type is found even with a query string after .m3u8.
        assertTrue(ProxyCacheFactory.createProxyCache("http://h/live/a.m3u8?t=1", config) instanceof HlsProxyCache);
        HttpProxyCache plain = ProxyCacheFactory.createProxyCache("https://h/a.mp4", config);
        assertFalse(plain instanceof HlsProxyCache);
        try {
            // Only http(s) sources are accepted; the rtmp address must throw ProxyCacheException.
            ProxyCacheFactory.createProxyCache("rtmp://h/live", config);
            fail();
        } catch (ProxyCacheException expected) {
            // not a http(s) source
        }

        byte[] video = new byte[100000];
        // The seeded Random fills the same 100000 bytes on every run, so the comparisons are
        // repeatable.
        new Random(1).nextBytes(video);
        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system pick a free port; hits counts every request that reaches the
        // origin.
        HttpServer origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/", ex -> {
            hits.incrementAndGet();
            // Paths ending in .m3u8 get a one-segment playlist with a relative segment name; every
            // other path gets the video bytes.
            byte[] body = ex.getRequestURI().getPath().endsWith(".m3u8") ? "#EXTM3U\n#EXTINF:10,\nseg0.ts\n#EXT-X-ENDLIST\n".getBytes("UTF-8") : video;
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        origin.start();
        // The nanoTime path segment gives each run new URLs, so nothing cached earlier can answer
        // them.
        String base = "http://127.0.0.1:" + origin.getAddress().getPort() + "/t" + System.nanoTime();
        try {
            // The first full read goes through the local proxy to the origin once.
            assertArrayEquals(video, get(PlayVideoServer.getUrl(base + "/v.mp4"), null, 200));
            assertEquals(1, hits.get());
            // a seek is answered from the cached file, without the origin
            assertArrayEquals(Arrays.copyOfRange(video, 60000, video.length), get(PlayVideoServer.getUrl(base + "/v.mp4"), "bytes=60000-", 206));
            assertEquals(1, hits.get());
            // a playlist served from the local server still points at its segments
            String list = new String(get(PlayVideoServer.getUrl(base + "/hls/index.m3u8"), null, 200), "UTF-8");
            // The relative seg0.ts is rewritten to an absolute address under base/hls.
            assertEquals("#EXTM3U\n#EXTINF:10,\n" + base + "/hls/seg0.ts\n#EXT-X-ENDLIST\n", list);
        } finally {
            origin.stop(0);
        }
        get(PlayVideoServer.getUrl(base + "/gone.mp4"), null, 404);
    }

    // ---- helpers ----

    private static <T extends Activity> T open(Class<T> type, Intent i) {
        // setup() runs the full lifecycle up to a visible, resumed activity.
        return Robolectric.buildActivity(type, i).setup().get();
    }

    private static View row(ListView l, int k) {
        // A null convertView makes the adapter inflate a new row each call.
        return l.getAdapter().getView(k, null, l);
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    private static String totals(Activity a) {
        // Joins the count label and the total label with one space, as the total asserts expect.
        return text(a.getWindow().getDecorView(), R.id.select_num) + " " + text(a.getWindow().getDecorView(), R.id.total_price);
    }

    private static int contact(ListView contacts, String name) {
        // Returns the first row whose name label matches; none matching fails the test with that
        // name.
        for (int k = 0; k < contacts.getAdapter().getCount(); k++) {
            if (name.equals(text(row(contacts, k), R.id.name))) {
                return k;
            }
        }
        throw new AssertionError(name);
    }

    private static void send(Activity a, String text) {
        ((EditText) a.findViewById(R.id.chat_edit)).setText(text);
        // The text is set first, since the send button reads it from the input.
        a.findViewById(R.id.chat_send).performClick();
    }

    private Intent live(String chatRoomStatus) {
        // chatRoomStatus is the only variable part: "1" opens the room's chat and "0" shows it
        // closed.
        return new Intent(app, VideoLiveActivity.class).putExtra("liveLessonId", "301").putExtra("createUid", "2001")
                .putExtra("publicCourse", "0").putExtra("courseId", "105").putExtra("isLive", true)
                .putExtra("liveUrl", Constants.URLHeader + "/live/301.m3u8").putExtra("aboutBegin", "0")
                .putExtra("liveTitle", "第一讲 学会倾听孩子").putExtra("chatRoomStatus", chatRoomStatus).putExtra("id_status", 0)
                .putExtra("chatRoomId", "live_301");
    }

    private static void imLogin(String identifier) {
        // A failed login throws AssertionError from the callback, failing the test at the point of
        // login.
        TIMManager.getInstance().login(identifier, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                throw new AssertionError(desc);
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    /** The IM stand-in has no log-out: the session is dropped as an expired one would be. */
    private static void imLogout() throws Exception {
        // TIMManager has no logout, so its private loginUser field is set to null by reflection,
        // the way an expired session would leave it.
        Field user = TIMManager.class.getDeclaredField("loginUser");
        user.setAccessible(true);
        user.set(TIMManager.getInstance(), null);
        assertNull(TIMManager.getInstance().getLoginUser());
    }

    private static byte[] get(String url, String range, int code) throws Exception {
        // A range, when given, is sent as a Range header.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            c.setRequestProperty("Range", range);
        }
        assertEquals(code, c.getResponseCode());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The body is only read when the code is below 400, since HttpURLConnection throws on
        // getInputStream for error codes; those calls return an empty array.
        if (code < 400) {
            try (InputStream in = c.getInputStream()) {
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) > 0; ) {
                    out.write(b, 0, n);
                }
            }
        }
        return out.toByteArray();
    }

    /** The stand-in takes no payment: only this test marks an order paid, in the server's shared "paid" map. */
    @SuppressWarnings("unchecked")
    private static void markOrderPaid(String orderId) {
        // Locking the properties keeps the map's creation and this put together; computeIfAbsent
        // creates the ConcurrentHashMap only on first use, then the order id is stored with "1".
        synchronized (System.getProperties()) {
            ((Map<String, String>) System.getProperties().computeIfAbsent("kzxt.server.paid",
                    k -> new java.util.concurrent.ConcurrentHashMap<String, String>())).put(orderId, "1");
        }
    }
}
