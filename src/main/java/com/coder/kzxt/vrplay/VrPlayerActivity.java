/*
 * Plays one VR course video full screen in sphere projection and lets the user switch to other VR
 * lessons from a side list. onCreate sets up the window and a wake lock, builds the player and its
 * UI controller, and reads the lesson and course tree from the launching intent. It then filters
 * playable VR lessons into selectMaps and loads the starting URL. Player callbacks drive the
 * controller's loading and play state, and completion closes the activity. Picking a list row goes
 * through listVideoPlay, which reloads the player and broadcasts the new chapter and lesson
 * position. Top-bar buttons share, ask a teacher, or queue a download through DataBaseDao and
 * DownloadService.
 */
package com.coder.kzxt.vrplay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pridanex.player.VRStatus;
import cn.pridanex.player.VrVideoView;

import com.coder.kzxt.activity.ChatNewActivity;
import com.coder.kzxt.adapter.AskTeacherAdapter;
import com.coder.kzxt.db.DataBaseDao;
import com.coder.kzxt.download.DownloadManager;
import com.coder.kzxt.download.DownloadService;
import com.coder.kzxt.im.UserInfo;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.kzxt.views.HorizontalListView;
import com.coder.kzxt.views.SelfLayout;
import com.gk.women.R;

import java.util.ArrayList;
import java.util.HashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Registers itself with vrVideoView in initMediaPlayer as the prepared, completion and info
 * listener, so the three callbacks below run for every source that setView loads.
 */
public class VrPlayerActivity extends Activity implements IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnInfoListener {
    private static final String TAG = "VR";
    private RelativeLayout rlToolbar;
    private SelfLayout rlPlayView;
    private FrameLayout frameLayout;
    private VrVideoView vrVideoView;
    private VrPlayUiController evoUiController;
    /**
     * Path and paly_id hold the "url_content" and "id" of the lesson now playing. They are set
     * first in getPreviousData and replaced together in listVideoPlay, and dowloadVr reads them.
     */
    private String Path, paly_id, tree_name, treepicture, treeid, isJoinStudy;
    private RelativeLayout selects_layout;
    private ListView selects_list;
    private ImageView selectView;
    /**
     * Lessons offered in the side list, in the order the filter in getPreviousData met them. The
     * entries are the same map objects held in childList.
     */
    private ArrayList<HashMap<String, String>> selectMaps;
    private Selects_Adapter selectsAdapter;
    /**
     * Map of the lesson now playing. It is replaced on each switch, and dowloadVr takes its id,
     * tid, name, pic and number fields from it.
     */
    private HashMap<String, String> hashMap = null;
    /**
     * Offset of the current lesson's "sort" from the first listed lesson's "sort". It is not a
     * list index: with listed sorts 2, 5 and 9, playing sort 9 gives 7.
     */
    private int next = 0;
    private int currentElementSort;
    private int firstElementSort;
    private boolean loopFlag = false;
    private String titleName;
    private Handler handler = null;
    private String shareUrl;
    private String flag;
    private com.coder.kzxt.utils.PublicUtils pu;
    /**
     * One list of lesson maps per chapter. groupPosition and childPosition index into it.
     */
    private ArrayList<ArrayList<HashMap<String, String>>> childList;
    private ArrayList<HashMap<String, String>> groupList;
    private PowerManager.WakeLock mWakeLock = null;
    private DownloadManager downloadManager;
    private boolean bufferResume = true;
    private boolean needBufferAnim = false;
    private boolean wifiClose = false;
    private CustomNewDialog dialog;
    private CustomNewDialog askTeacherDialog;
    private AskTeacherAdapter askTeacherAdapter;
    private ArrayList<UserInfo> teacherCounsels;
    private HorizontalListView horizontalListView;
    /**
     * Chapter and lesson indexes of the current lesson inside childList. listVideoPlay sends them
     * in its refresh broadcast.
     */
    private int childPosition, groupPosition;
    private RelativeLayout imgBuffer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
            window.setNavigationBarColor(Color.BLACK);
        }
        final Window window = this.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_vr_player);
        handler = new Handler();
        pu = new com.coder.kzxt.utils.PublicUtils(this);
        childList = new ArrayList<>();
        groupList = new ArrayList<>();
        selectMaps = new ArrayList<>();
        PowerManager mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Keeps the screen fully on while the player shows: released in onPause, taken again in
        // onResume.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "mytag");
        mWakeLock.acquire();
        // initVideoView must run before getPreviousData, because getPreviousData calls
        // evoUiController.setMovieName and the controller is only built there. setView also needs
        // vrVideoView to exist.
        initVideoView();

        getPreviousData();
        setView(Path);
    }

    /**
     * Reads the current lesson and course data from the intent and builds selectMaps. It then
     * derives firstElementSort and next from the "sort" fields. The intent must carry a
     * "childData" bundle and a non-null "flag".
     */
    private void getPreviousData() {
        Bundle bundle = getIntent().getBundleExtra("childData");
        hashMap = (HashMap<String, String>) bundle.getSerializable("hashMap");
        int gold = getIntent().getIntExtra("gold", 0);
        // The positions are read only when the "gold" extra is 0, which is also the default when
        // it is absent. In that case the bundle must hold both values as ints, since a missing one
        // fails when unboxed.
        if (gold == 0) {
            groupPosition = (int) bundle.get("groupPosition");
            childPosition = (int) bundle.get("childPosition");
        }
        treeid = getIntent().getStringExtra("treeid");
        tree_name = getIntent().getStringExtra("tree_name");
        treepicture = getIntent().getStringExtra("treepicture");
        isJoinStudy = getIntent().getStringExtra("isJoinStudy");
        shareUrl = getIntent().getStringExtra("shareUrl");
        flag = getIntent().getStringExtra("flag");

        // Element 1 of the "videolist" parcelable list is taken as the chapter-by-lesson list, so
        // that list needs at least two entries.
        childList = (ArrayList<ArrayList<HashMap<String, String>>>) bundle
                .getParcelableArrayList("videolist").get(1);
        teacherCounsels = (ArrayList<UserInfo>) bundle.getSerializable("teacherList");

        Path = hashMap.get("url_content");
        paly_id = hashMap.get("id");
        titleName = hashMap.get("name");
        evoUiController.setMovieName(titleName);
        for (int i = 0; i < childList.size(); i++) {
            ArrayList<HashMap<String, String>> child = childList.get(i);
            for (int j = 0; j < child.size(); j++) {
                HashMap<String, String> hashMap_selects = child.get(j);
                // For a joined course (the join value equals "1"), any VR lesson with a non-empty
                // URL is listed. When flag is "offline", its "isfinish" must also be "1".
                // Otherwise a VR lesson is listed if it is free and has a URL, or if "isGoldBuy"
                // is "1", and that second case does not check the URL.
                if (!TextUtils.isEmpty(pu.getIsJoinCourse())
                        && TextUtils.equals(pu.getIsJoinCourse(), "1")) {
                    if (TextUtils.equals(hashMap_selects.get("type"), "vr")
                            && !TextUtils.isEmpty(hashMap_selects.get("url_content"))) {
                        if (flag.equals("offline")) {
                            if (hashMap_selects.get("isfinish").equals("1")) {
                                selectMaps.add(hashMap_selects);
                            }
                        } else {
                            selectMaps.add(hashMap_selects);
                        }
                    }
                } else {
                    if (TextUtils.equals(hashMap_selects.get("type"), "vr")) {
                        if (TextUtils.equals(hashMap_selects.get("free"), "1")) {
                            if (!TextUtils.isEmpty(hashMap_selects.get("url_content"))) {
                                selectMaps.add(hashMap_selects);
                            }
                        } else if (TextUtils.equals(hashMap_selects.get("isGoldBuy"), "1")) {
                            selectMaps.add(hashMap_selects);
                        }
                    }

                }
            }
        }

        if (selectMaps.size() > 0) {
            // The first listed lesson's sort becomes the base for next. A non-numeric "sort"
            // throws NumberFormatException here.
            firstElementSort = Integer.parseInt(selectMaps.get(0).get("sort"));
        } else {
            if (flag.equals("offline")) {
                // When nothing passed the filter and flag is "offline", childList is rebuilt from
                // the database. Chapters of treeid go into groupList, then each chapter's videos
                // are appended chapter by chapter, and only finished VR lessons with a URL are
                // listed.
                DataBaseDao.getInstance(this)
                        .query_DownLoad_Tree_Chapters(treeid, groupList);
                childList.clear();
                for (int j = 0; j < groupList.size(); j++) {
                    String tid = groupList.get(j).get("tid");
                    DataBaseDao.getInstance(this)
                            .query_DownLoad_Tree_Videos(treeid, tid, childList);
                }

                for (int i = 0; i < childList.size(); i++) {
                    ArrayList<HashMap<String, String>> child = childList.get(i);
                    for (int j = 0; j < child.size(); j++) {
                        HashMap<String, String> hashMap_selects = child.get(j);
                        if (TextUtils.equals(hashMap_selects.get("type"), "vr")
                                && !TextUtils.isEmpty(hashMap_selects.get("url_content"))
                                && hashMap_selects.get("isfinish").equals("1")) {
                            selectMaps.add(hashMap_selects);
                        }
                    }
                }
            }
            if (selectMaps.size() > 0) {
                firstElementSort = Integer.parseInt(selectMaps.get(0).get("sort"));
            }
        }
        // If selectMaps stayed empty, firstElementSort keeps its default 0, so next equals the
        // current sort. Example: current sort 6 with the first listed sort 4 gives next 2.
        currentElementSort = Integer.parseInt(hashMap.get("sort"));
        next = currentElementSort - firstElementSort;
    }

    /**
     * 初始化播放器
     */
    private void initVideoView() {
        frameLayout = (FrameLayout) findViewById(R.id.evo_video_view_layout);
        selects_layout = (RelativeLayout) findViewById(R.id.selects_layout);
        selects_list = (ListView) findViewById(R.id.selects_list);
        selectView = (ImageView) findViewById(R.id.selectImg);
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Slides the list in if it is hidden, then refreshes it and scrolls to the playing
                // lesson.
                show_Selects_View();
                selectVideo();
            }
        });

        initMediaPlayer();
        initController();
        vrVideoView.BindController(evoUiController);
    }

    /**
     * Function: 初始化播放控制器.
     */
    private void initController() {
        evoUiController = new VrPlayUiController(this,
                (RelativeLayout) findViewById(R.id.evo_mp_ctl_top_layout),
                (RelativeLayout) findViewById(R.id.evo_mp_ctl_center_layout),
                (RelativeLayout) findViewById(R.id.evo_mp_ctl_bottom_layout), selects_layout,
                vrVideoView, true);
        evoUiController.setOnClickTop(new OnClickTopListenter() {

            @Override
            public void setClickNo(int n) {
                // 顶部控制条中点击按钮
                switch (n) {
                    case 0:
                        PublicUtils.shareSDK(VrPlayerActivity.this, shareUrl, "我正在使用"
                                + getResources().getString(R.string.app_name)
                                + "你也快下载吧。");
                        break;
                    // 向老师提问
                    case 1:
                        askQuestion();
                        break;
                    case 2:
                        dowloadVr();
                        break;
                }
            }
        });
    }

    /**
     * Function: 初始化Media播放器.
     */
    private void initMediaPlayer() {
        vrVideoView = (VrVideoView) findViewById(R.id.evo_vr_video_view);
        vrVideoView.setVRMode(VRStatus.EVO_DISPLAY_MODE_NORMAL, VRStatus.EVO_INTERACTIVE_MODE_MOTION,
                VRStatus.EVO_PROJECTION_MODE_SPHERE, false);
        vrVideoView.init();
        vrVideoView.setVideoStatus(0);
        vrVideoView.setOnPreparedListener(this);
        vrVideoView.setOnCompletionListener(this);
        vrVideoView.setOnInfoListener(this);
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        // Pairs with the showLoading in setView: once the source is prepared, play state is shown
        // and the loading view goes away.
        evoUiController.playStart();
        evoUiController.hideLoading();
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        // Playback ends by closing the activity. Nothing advances to the next listed lesson.
        evoUiController.playComplete();
        finish();
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        // Only buffering start and end toggle the loading view, yet true is returned for every
        // info code.
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                evoUiController.showLoading();
                // 开始缓冲
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                evoUiController.hideLoading();
                // 缓冲结束
                break;
        }
        return true;
    }

    /**
     * Stops the current callback, sets the new source and prepares it, then shows loading until
     * onPrepared. After onDestroy has cleared vrVideoView, this does nothing.
     */
    private void setView(String path) {
        if (vrVideoView != null) {
            vrVideoView.stopCallBack();
            vrVideoView.setDataSource(path);
            vrVideoView.prepare();
            evoUiController.showLoading();
        }
    }

    public void OnClick(View v) {
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The lock was already taken in onCreate before the first onResume. Android wake locks are
        // reference counted by default, so acquiring again without this check would need two
        // releases.
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
        if (vrVideoView != null) {
            vrVideoView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The controller is told first, then the lock is dropped so the screen may turn off while
        // the activity is hidden.
        evoUiController.onActivityPause();
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        if (vrVideoView != null) {
            vrVideoView.onPause();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the controller's play state and releases the player. Nulling vrVideoView makes
        // any later setView a no-op.
        if (evoUiController != null) {
            evoUiController.playComplete();
        }
        if (vrVideoView != null) {
            vrVideoView.onDestroy();
            vrVideoView = null;
        }
    }

    /**
     * Acts only when the current lesson has a URL. If paly_id is already among the stored video
     * ids, it only points the user to the download center. Otherwise a row is written, but only
     * when no filename is stored for this id.
     */
    private void dowloadVr() {
        ArrayList<String> videoIds = DataBaseDao.getInstance(this)
                .getVideoIds();
        ArrayList<String> query_All_DownStatus = DataBaseDao.getInstance(this)
                .query_All_DownStatus();
        if (!TextUtils.isEmpty(Path) && Path.length() > 0) {
            if (!videoIds.contains(paly_id)) {
                // When any stored download has status "1", the row is written with 0 and no
                // download is started. Otherwise the row is written with 1 and DownloadManager
                // starts the download at once. treeid, "randid" and "sort" must parse as ints.
                if (query_All_DownStatus.contains("1")) {
                    String query_item_filename = DataBaseDao.getInstance(this)
                            .query_item_filename(hashMap.get("id"));
                    if (TextUtils.isEmpty(query_item_filename)) {
                        DataBaseDao.getInstance(this)
                                .initDownloadData("", "", hashMap.get("id"),
                                        hashMap.get("tid"), hashMap.get("name"), Path,
                                        hashMap.get("pic"), hashMap.get("taskname"), 0, 0,
                                        Integer.parseInt(treeid), tree_name, treepicture,
                                        Integer.parseInt(hashMap.get("randid")), Integer.parseInt(hashMap.get("sort")), hashMap.get("type"));
                    }
                } else {
                    String query_item_filename = DataBaseDao.getInstance(this)
                            .query_item_filename(hashMap.get("id"));
                    if (TextUtils.isEmpty(query_item_filename)) {
                        DataBaseDao.getInstance(this)
                                .initDownloadData("", "", hashMap.get("id"),
                                hashMap.get("tid"), hashMap.get("name"), Path,
                                hashMap.get("pic"), hashMap.get("taskname"), 1, 0,
                                Integer.parseInt(treeid), tree_name, treepicture,
                                Integer.parseInt(hashMap.get("randid")), Integer.parseInt(hashMap.get("sort")), hashMap.get("type"));
                        downloadManager = DownloadService
                                .getDownloadManager(this);
                        downloadManager.addCourseVideoDownload(
                                Path, treeid,
                                hashMap.get("tid"), hashMap.get("id"), 0,
                                hashMap.get("name"), 0L, hashMap.get("type"));
                    }
                }
                // This toast shows whenever the id was not yet stored, even if a filename already
                // existed and no row was written.
                Toast.makeText(getApplicationContext(),
                        this.getResources().getString(R.string.add_download_list),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(),
                        this.getResources().getString(R.string.check_download_center),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The dialog is created once and reused, but its adapter and click handler are rebuilt on each
     * call from teacherCounsels. With no teachers, only a toast is shown.
     */
    private void askQuestion() {
        if (askTeacherDialog == null) {
            askTeacherDialog = new CustomNewDialog(VrPlayerActivity.this, R.layout.dialog_video_ask_teacher, Gravity.BOTTOM);
        }
        horizontalListView = (HorizontalListView) askTeacherDialog.findViewById(R.id.horizontalListView);
        if (teacherCounsels != null && teacherCounsels.size() > 0) {
            askTeacherAdapter = new AskTeacherAdapter(VrPlayerActivity.this, teacherCounsels);
            horizontalListView.setAdapter(askTeacherAdapter);
            horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int postion, long l) {
                    // Closes the dialog before opening chat. "itemPos" is always sent, while the
                    // one-to-one chat type and user extras are added only when the entry is not a
                    // group message.
                    askTeacherDialog.cancel();
                    UserInfo entity = (UserInfo) askTeacherAdapter.getItem(postion);
                    Intent intent = new Intent(VrPlayerActivity.this, ChatNewActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("itemPos", postion);
                    if (!entity.getIsGroupMsg()) {
                        intent.putExtra("chatType", ChatNewActivity.CHATTYPE_C2C);
                        intent.putExtra("userName", entity.getNick());
                        intent.putExtra("userId", entity.getName());
                    }
                    startActivity(intent);
                }
            });
            askTeacherDialog.show();
        } else {
            Toast.makeText(VrPlayerActivity.this, "暂无咨询老师", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The adapter is created on first use; later calls only refresh it. The loop keeps going after
     * a match, so if two rows share paly_id, the list scrolls to the later one.
     */
    private void selectVideo() {
        if (selectsAdapter == null) {
            selectsAdapter = new Selects_Adapter();
            selects_list.setAdapter(selectsAdapter);
        } else {
            selectsAdapter.notifyDataSetChanged();
        }

        for (int i = 0; i < selectMaps.size(); i++) {
            HashMap<String, String> hashMap = selectMaps.get(i);
            if (paly_id.equals(hashMap.get("id"))) {
                selects_list.setSelection(i);
            }
        }
    }

    private void show_Selects_View() {
        // Animates only from GONE, so repeated taps while the list shows do nothing. listVideoPlay
        // hides it again.
        if (selects_layout.getVisibility() == View.GONE) {
            Animation rt_in_animation = AnimationUtils.loadAnimation(this,
                    R.anim.pop_horizontal_in);
            selects_layout.startAnimation(rt_in_animation);
            selects_layout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Switches playback to the given lesson. A non-empty url overrides the map's "url_content" for
     * playback, but Path is still taken from the map afterwards.
     */
    private void listVideoPlay(HashMap<String, String> hashMap, String url) {
        this.hashMap = hashMap;
        // When getEncr is true for this tid and id, VideoAesUtil.encrypt runs on the lesson URL.
        // setEncr is cleared only if that call returns true.
        if (pu.getEncr(hashMap.get("tid"), hashMap.get("id"))) {
            boolean encry = VideoAesUtil.encrypt(hashMap.get("url_content"));
            if (encry) {
                pu.setEncr(hashMap.get("tid"), hashMap.get("id"), false);
            }
        }
        selects_layout.setVisibility(View.GONE);
        vrVideoView.setVideoStatus(0);
        evoUiController.playComplete();
        vrVideoView.getIVrAttrCallBack().pause();
        // Loading the new source sits between resetting the controller and restarting it, and the
        // player is paused on both sides of the load.
        if (!TextUtils.isEmpty(url)) {
            setView(url);
        } else {
            setView(hashMap.get("url_content"));
        }
        evoUiController.playStart();
        vrVideoView.getIVrAttrCallBack().pause();
        // Finds the lesson in childList by matching both id and tid. If nothing matches, the old
        // positions stay; if several match, the last one wins.
        for (int i = 0; i < childList.size(); i++) {
            ArrayList<HashMap<String, String>> child = childList.get(i);
            for (int j = 0; j < child.size(); j++) {
                HashMap<String, String> child_hash = child.get(j);
                if (hashMap.get("id").equals(child_hash.get("id")) && hashMap.get("tid").equals(child_hash.get("tid"))) {
                    groupPosition = i;
                    childPosition = j;
                }
            }
        }
        Path = hashMap.get("url_content");
        paly_id = hashMap.get("id");
        titleName = hashMap.get("name");
        evoUiController.setMovieName(titleName);
        // Refreshing the adapter re-runs getView so the highlight moves to the new paly_id.
        if (selectsAdapter != null) {
            selectsAdapter.notifyDataSetChanged();
        }

        // 通知列表页刷新当前播放位置
        Intent intent = new Intent();
        // Tells the list screen which chapter and lesson now play, using the positions found
        // above.
        intent.setAction("com.coder.GK.activity.refreshvrlist");
        intent.putExtra("groupPosition", groupPosition);
        intent.putExtra("childPosition", childPosition);
        sendBroadcast(intent);
    }

    /**
     * Serves selectMaps to the side list, with each row's position used as its id.
     */
    class Selects_Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return selectMaps.size();
        }

        @Override
        public Object getItem(int position) {
            return selectMaps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new holder is made only for fresh rows. The child views are still looked up on
            // every call.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(VrPlayerActivity.this).inflate(R.layout.select_gridview_item, null);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.select_text = (TextView) convertView.findViewById(R.id.select_text);
            holder.select_zong_layout = (RelativeLayout) convertView
                    .findViewById(R.id.select_zong_layout);
            holder.select_img = (ImageView) convertView.findViewById(R.id.select_img);
            // The row's map is rebound on every call, so the shared holder listener always plays
            // the lesson the row currently shows.
            holder.hashMap = selectMaps.get(position);
            String name = holder.hashMap.get("name");
            String type = holder.hashMap.get("type");
            holder.select_text.setText(name);
            // Only "vr" rows get the icon and colors. The playing lesson uses the theme color and
            // checked icon, and the rest use gray.
            if (type.equals("vr")) {
                holder.select_img.setVisibility(View.VISIBLE);
                if (paly_id.equals(holder.hashMap.get("id"))) {
                    holder.select_text.setTextColor(getResources().getColor(
                            R.color.first_theme));
                    holder.select_img.setBackgroundResource(R.drawable.vr_img_checked);
                } else {
                    holder.select_text.setTextColor(getResources().getColor(
                            R.color.font_gray));
                    holder.select_img.setBackgroundResource(R.drawable.vr_img);
                }
            }
            holder.select_zong_layout.setOnClickListener(holder);
            return convertView;
        }

    }

    /**
     * Holds a row's views and map, and doubles as the row's click listener.
     */
    class ViewHolder implements View.OnClickListener {
        private TextView select_text;
        private ImageView select_img;
        private RelativeLayout select_zong_layout;
        private HashMap<String, String> hashMap;

        @Override
        public void onClick(View v) {
            // Starts the chosen lesson, then recomputes next from its sort. With a first listed
            // sort of 3 and a chosen sort of 8, next becomes 5.
            listVideoPlay(hashMap, null);
            next = Integer.parseInt(hashMap.get("sort")) - firstElementSort;
        }
    }
}
