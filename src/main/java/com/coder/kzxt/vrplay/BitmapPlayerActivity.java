/*
 * Shows a set of 360-degree pictures through the VR library: the launching intent supplies the
 * chosen item, whose vr_bitmap_url JSON array is parsed into a URL list, and the picture at
 * current_no is fetched with Picasso and handed to the library as a texture. The library asks for
 * bitmaps through the provider set in createVRLibrary, so moving between pictures only changes
 * current_no and calls notifyPlayerChanged. A side list built from the same extras offers other
 * picture items; choosing one reloads the URL list and broadcasts its group and child positions.
 * Taps slide the top and bottom toolbars in and out, and lifecycle callbacks forward to the
 * library and take or drop the wake lock.
 */
package com.coder.kzxt.vrplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pridanex.player.IBaseUiController;

import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.model.MDHitEvent;
import com.asha.vrlib.model.MDRay;
import com.asha.vrlib.plugins.hotspot.IMDHotspot;
import com.asha.vrlib.texture.MD360BitmapTexture;
import com.coder.kzxt.db.DataBaseDao;
import com.coder.kzxt.download.DownloadManager;
import com.coder.kzxt.im.UserInfo;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomNewDialog;
import com.gk.women.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IBaseUiController so that initView can bind this activity to the VR library with
 * BindController; the gesture and screen-size callbacks below return false or 0, while
 * isCtlVisible, ctlShow and ctlHide report and drive the toolbars.
 */
public class BitmapPlayerActivity extends Activity implements
        IBaseUiController {

    private static final String TAG = "VR";

    protected ImageView gyroBtn;
    protected ImageView screenBtn;
    private ImageView back;
    private TextView title;
    protected TextView time_TextView;
    private ImageView playpauseBtn;
    private ImageView iv_vr_s, iv_vr_x;
    private RelativeLayout rl_top_tool, rl_bottom_tool;
    // 视频选集布局
    private RelativeLayout selects_layout;
    // 视频选集 选集按钮
    private ImageView selectView;
    // 适配器
    private Selects_Adapter selectsAdapter;

    // obtain the decoded bitmap
    private Target mTarget;

    private ListView selects_list;
    // 学习树名称
    private String tree_name;
    // 学习树图片url
    private String treepicture;
    // 课程id
    private String treeid;

    private HashMap<String, String> hashMap = null;

    /**
     * next is the offset of the shown item's sort value from the sort of the first entry in
     * selectMaps; with sorts 3 and 7 it is 4. The two sort fields start at 0 by default.
     */
    private int firstElementSort, currentElementSort, next = 0;
    private AnimationSet topShowAniSet, topHideAniSet, bottomShowAniSet,
            bottomHideAniSet;
    // 播放顺序
    private boolean loopFlag = false;

    private Handler handler = null;

    private CustomNewDialog dialog;

    private String videoTimeString = null;

    private PowerManager.WakeLock mWakeLock = null;
    private boolean bufferResume = true;
    private boolean needBufferAnim = false;
    private boolean wifiClose = false;
    // 视频播放路径 sd卡路径
    private String Path;

    // gridView选集数据源
    private ArrayList<HashMap<String, String>> selectMaps;

    private DownloadManager downloadManager;
    /**
     * One list of item maps per chapter group; taken from index 1 of the videolist extra, and
     * refilled from the download database in the offline fallback of getPreviousData.
     */
    private ArrayList<ArrayList<HashMap<String, String>>> childList;
    private ArrayList<HashMap<String, String>> groupList;
    /**
     * Id of the item whose pictures are shown; the adapter highlights the row with this id and
     * selectVideo scrolls to it.
     */
    private String paly_id;
    private int groupPosition, childPosition;// 分组位置，子项位置

    private ArrayList<UserInfo> teacherCounsels;
    private String titleName;// 播放标题
    private String isJoinStudy;// 是否购买
    private String shareUrl;
    private String flag;// 判断是否是离线下载sd卡视频文件还是网络视频地址

    /**
     * URLs of the current item's pictures in JSON array order; currentUri prefixes each with
     * Constants.URLHeader.
     */
    private ArrayList<String> vr_bitmap_url_list = new ArrayList<>();
    /**
     * Index of the picture on screen; the arrows keep it within 0 to size-1, and getVrBitList puts
     * it back to 0 whenever the list is reparsed.
     */
    private int current_no = 0;


    // 全局的UI显隐控制
    private boolean isShow = true;
    // 全局动画时长（毫秒）
    private int aniDuration = 300;
    // 动画插值因子
    private float aniFactor = 2f;
    /**
     * Supplies the joined-course flag that decides which filter getPreviousData uses to build
     * selectMaps.
     */
    private PublicUtils pu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView; requesting it after
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_md_using_surface_view);
        handler = new Handler();
        pu = new PublicUtils(this);

        childList = new ArrayList<ArrayList<HashMap<String, String>>>();

        groupList = new ArrayList<HashMap<String, String>>();

        selectMaps = new ArrayList<HashMap<String, String>>();

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The full wake lock keeps the screen on while pictures are viewed. It is released in
        // onPause and taken again in onResume.
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "mytag");
        mWakeLock.acquire();
        // Order matters: getPreviousData fills hashMap, titleName and the URL list that initView
        // reads for the title and the 1/N counter, and initView creates mVRLibrary, which onResume
        // then uses.
        getPreviousData();
        initView();
        initListener();
        initDefaultAnimation();
    }

    /**
     * Fetches one picture with Picasso and hands it to the library's texture callback. The target
     * is kept in the mTarget field because Picasso holds targets weakly, so a target referenced
     * only from a local could be collected before the load ends.
     */
    private void loadImage(Uri uri, final MD360BitmapTexture.Callback callback) {
        mTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Log.d(TAG, "loaded image, size:" + bitmap.getWidth() + "," + bitmap.getHeight());
                // The decoded width and height are reported to the library before the bitmap
                // itself is passed to the callback.
                getVRLibrary().onTextureResize(bitmap.getWidth(), bitmap.getHeight());
                callback.texture(bitmap);
                // The busy indicator shown by busy() is hidden here, once a bitmap has arrived,
                // or when the load fails.
                cancelBusy();
            }
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                cancelBusy();
                PublicUtils.makeToast(BitmapPlayerActivity.this, getString(R.string.image_load_fail));
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        Log.d(TAG, "load image with max texture size:"+callback.getMaxTextureSize());
        // resize with onlyScaleDown and centerInside keeps the aspect ratio and shrinks only
        // images larger than the texture limit: with a limit of 4096, an 8192x4096 panorama
        // becomes 4096x2048, while a 2048x1024 one stays as it is. NO_CACHE and NO_STORE skip
        // Picasso's memory cache for both lookup and storing, so large panoramas are not kept
        // there.
        Picasso.with(getApplicationContext())
                .load(uri)
                .resize(callback.getMaxTextureSize(),callback.getMaxTextureSize())
                .onlyScaleDown()
                .centerInside()
                .memoryPolicy(MemoryPolicy.NO_CACHE,MemoryPolicy.NO_STORE)
                .into(mTarget);
    }

    /**
     * Address of the picture at current_no; with an empty URL list, get throws
     * IndexOutOfBoundsException.
     */
    private Uri currentUri() {
        return Uri.parse(Constants.URLHeader + vr_bitmap_url_list.get(current_no));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate already acquired the lock, and wake locks are reference-counted by default, so
        // the isHeld check keeps the first onResume from acquiring it a second time.
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
        mVRLibrary.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        mVRLibrary.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVRLibrary.onDestroy();
        // Releases the lock only if a pause has not already done so.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the library adjust its projection to the new orientation when the activity receives
        // the change instead of being recreated.
        mVRLibrary.onOrientationChanged(this);
    }



    // 播放前的准备中
    public void cancelBusy() {
        // Hides both parts of the loading indicator; called from the success and the failure
        // callback of the Picasso target.
        findViewById(R.id.progress).setVisibility(View.GONE);
        findViewById(R.id.tv_progress).setVisibility(View.GONE);
    }

    /**
     * Shown by replace_bitmap before the next picture is requested and hidden again by the Picasso
     * target once the load ends either way.
     */
    public void busy() {
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_progress).setVisibility(View.VISIBLE);

    }

    /**
     * Configures the library for bitmap input, starting in normal display and motion-sensor
     * interaction, which matches the initial selected states of gyroBtn and screenBtn in initView.
     * When the library wants a bitmap, onProvideBitmap loads whatever currentUri points at right
     * then, so changing current_no before notifyPlayerChanged decides which picture appears.
     */
    protected MDVRLibrary createVRLibrary() {
        return MDVRLibrary.with(this)
                .displayMode(MDVRLibrary.DISPLAY_MODE_NORMAL)
                .interactiveMode(MDVRLibrary.INTERACTIVE_MODE_MOTION)
                .asBitmap(new MDVRLibrary.IBitmapProvider() {
                    @Override
                    public void onProvideBitmap(final MD360BitmapTexture.Callback callback) {
                        loadImage(currentUri(), callback);
                    }
                })
                .listenTouchPick(new MDVRLibrary.ITouchPickListener() {
                    @Override
                    public void onHotspotHit(IMDHotspot hitHotspot, MDRay ray) {
                        // A touch pick only logs the ray and the hit hotspot.
                        Log.d(TAG, "Ray:" + ray + ", hitHotspot:" + hitHotspot);
                    }
                }).pinchEnabled(true)
                .projectionFactory(new CustomProjectionFactory())
                .build(findViewById(R.id.gl_view));
    }

    private void getPreviousData() {
        Bundle extras = getIntent().getBundleExtra("childData");
        // The chosen item; its url_content, vr_bitmap_url, id, name and sort keys are read below.
        hashMap = (HashMap<String, String>) extras.getSerializable("hashMap");
        // 查看notification的类型
        int gold = getIntent().getIntExtra("gold", 0);

        // 从活动页列表点击判断
        if (gold == 0) {
            // Read only for gold 0; otherwise groupPosition and childPosition keep their default 0
            // until listVideoPlay locates an item.
            groupPosition = (Integer) extras.get("groupPosition");
            childPosition = (Integer) extras.get("childPosition");
        }
        treeid = getIntent().getStringExtra("treeid");
        tree_name = getIntent().getStringExtra("tree_name");
        treepicture = getIntent().getStringExtra("treepicture");
        isJoinStudy = getIntent().getStringExtra("isJoinStudy");
        shareUrl = getIntent().getStringExtra("shareUrl");
        // 单机版需要
        flag = getIntent().getStringExtra("flag");

        // Index 1 of videolist is taken as the per-group child lists; index 0 is not read here.
        ArrayList<?> allArrayList = extras
                .getParcelableArrayList("videolist");// 返回所有列表数据（组列表+子列表）
        childList = (ArrayList<ArrayList<HashMap<String, String>>>) allArrayList
                .get(1);

        teacherCounsels = (ArrayList<UserInfo>) extras
                .getSerializable("teacherList");

        Path = hashMap.get("url_content");

        // Parses the launched item's picture list and puts current_no back to 0.
        getVrBitList(hashMap.get("vr_bitmap_url"));

        paly_id = hashMap.get("id");// 视频唯一标示
        titleName = hashMap.get("name");// 播放标题
        // Builds selectMaps, the side list, by walking every child of every group in order, so the
        // list keeps chapter order and its first entry gives firstElementSort.
        for (int i = 0; i < childList.size(); i++) {
            ArrayList<HashMap<String, String>> arrayList = childList.get(i);
            for (int k = 0; k < arrayList.size(); k++) {
                HashMap<String, String> hashMap_selects = arrayList.get(k);
                // Joined-course path: keeps every vrpics item with a non-empty picture list, and
                // in offline mode only those whose isfinish is "1".
                if (!TextUtils.isEmpty(pu.getIsJoinCourse())
                        && TextUtils.equals(pu.getIsJoinCourse(), "1")) {
                    if (TextUtils.equals(hashMap_selects.get("type"), "vrpics")
                            && !TextUtils.isEmpty(hashMap_selects.get("vr_bitmap_url"))) {
                        if (flag.equals("offline")) {
                            if (hashMap_selects.get("isfinish").equals("1")
                                    ) {
                                selectMaps.add(hashMap_selects);
                            }
                        } else {
                            selectMaps.add(hashMap_selects);
                        }

                    }

                } else {

                    // Otherwise the free flag and enrollment decide: free items with pictures are
                    // all kept when isJoinStudy is "1"; when it is "0" only the launched item is
                    // added, found by matching vr_bitmap_url, and the launched map itself is
                    // stored rather than the child; any other item is kept when isGoldBuy is "1".
                    if (TextUtils.equals(hashMap_selects.get("type"),
                            "vrpics")) {
                        if (TextUtils.equals(hashMap_selects.get("free"), "1")
                                && isJoinStudy.equals("1")) { // 所有免费的视频
                            if (!TextUtils.isEmpty(hashMap_selects
                                    .get("vr_bitmap_url"))) {
                                selectMaps.add(hashMap_selects);
                            }
                        } else if (TextUtils.equals(hashMap_selects.get("free"),
                                "1") && isJoinStudy.equals("0")) { // 免费但未报名
                            if (hashMap_selects.get("vr_bitmap_url").equals(
                                    hashMap.get("vr_bitmap_url"))) {
                                selectMaps.add(hashMap);
                            }

                        }
                        else if (TextUtils.equals(
                                hashMap_selects.get("isGoldBuy"), "1")) {
                            selectMaps.add(hashMap_selects);
                        }

                    }
                }

            }

        }
        // firstElementSort is the sort of the first listed item; Integer.parseInt throws if that
        // sort is missing or not numeric.
        if (selectMaps.size() > 0) {
            firstElementSort = Integer.parseInt(selectMaps.get(0)
                    .get("sort"));
        } else {
            // Fallback when no item qualified: in offline mode groupList and childList are filled
            // from the download database chapter by chapter using each group's tid, then filtered
            // by the offline rule alone, without the enrollment checks.
            if (flag.equals("offline")) {
                DataBaseDao.getInstance(this).query_DownLoad_Tree_Chapters(
                        treeid, groupList);

                // Cleared so that only what the database queries place in childList is walked
                // below, not the intent's lists.
                childList.clear();
                for (int i = 0; i < groupList.size(); i++) {
                    String tid = groupList.get(i).get("tid");
                    DataBaseDao
                            .getInstance(this)
                            .query_DownLoad_Tree_Videos(treeid, tid, childList);
                }

                for (int i = 0; i < childList.size(); i++) {
                    ArrayList<HashMap<String, String>> arrayList = childList
                            .get(i);
                    for (int k = 0; k < arrayList.size(); k++) {
                        HashMap<String, String> hashMap_selects = arrayList
                                .get(k);
                        if (TextUtils.equals(hashMap_selects.get("type"),
                                "vrpics")
                                && !TextUtils.isEmpty(hashMap_selects
                                .get("vr_bitmap_url"))
                                && hashMap_selects.get("isfinish").equals("1")) {
                            selectMaps.add(hashMap_selects);

                        }
                    }
                }
            }
            if (selectMaps.size() > 0) {
                firstElementSort = Integer.parseInt(selectMaps.get(0)
                        .get("sort"));
            }
        }

        // The launched item's offset from the first listed sort: first sort 3 and current sort 7
        // give next 4. If selectMaps stayed empty, firstElementSort is 0 and next equals the
        // current sort.
        currentElementSort = Integer.parseInt(hashMap.get("sort"));
        next = (currentElementSort - (firstElementSort));

    }

    /**
     * Parses a JSON array of objects and keeps each object's url string in array order, so
     * [{"url":"a.jpg"},{"url":"b.jpg"}] gives two entries. On malformed JSON or an object without
     * url the exception is printed and the list keeps the entries added before it; current_no
     * returns to 0 in every case.
     */
    private void getVrBitList(String vr_bitmap) {
        vr_bitmap_url_list.clear();
        try {
            JSONArray jsonArray = new JSONArray(vr_bitmap);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                vr_bitmap_url_list.add(jsonObject.getString("url"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        current_no = 0;
    }

    /**
     * Looks up the views, wires the previous and next picture arrows, creates the VR library and
     * binds this activity to it as its UI controller.
     */
    private void initView() {

        gyroBtn = (ImageView) findViewById(R.id.video_toolbar_btn_gyro);
        screenBtn = (ImageView) findViewById(R.id.video_toolbar_btn_screen);
        playpauseBtn = (ImageView) findViewById(R.id.video_toolbar_btn_playpause);
        time_TextView = (TextView) findViewById(R.id.video_toolbar_time_tv);

        rl_top_tool= (RelativeLayout) findViewById(R.id.rl_top_tool);
        rl_bottom_tool= (RelativeLayout) findViewById(R.id.rl_bottom_tool);

        iv_vr_s = (ImageView) findViewById(R.id.iv_shang_bit);
        iv_vr_x = (ImageView) findViewById(R.id.iv_xia_bit);
        iv_vr_s.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous arrow: does nothing on the first picture, otherwise steps back and
                // requests the new picture.
                if (current_no > 0) {
                    current_no--;
                    replace_bitmap();
                }
            }
        });
        iv_vr_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next arrow stops at the last index, so with 5 pictures current_no never passes
                // 4; with an empty list size-1 is -1 and nothing happens.
                if (current_no < vr_bitmap_url_list.size() - 1) {
                    current_no++;
                    replace_bitmap();
                }
            }
        });
        // Starts at 1 because getVrBitList has just reset current_no to 0; replace_bitmap keeps
        // the counter current afterwards.
        time_TextView.setText("1/" + vr_bitmap_url_list.size());
        // 视频选集
        selects_layout = (RelativeLayout) findViewById(R.id.selects_layout);
        selects_list = (ListView) findViewById(R.id.selects_list);
        selectView = (ImageView) findViewById(R.id.selectImg);

        back = (ImageView) findViewById(R.id.img_back);
        title = (TextView) findViewById(R.id.title);

        title.setText(titleName);

        // These selected states mirror the motion interaction and normal display chosen in
        // createVRLibrary; the toggle listeners flip each one together with its mode.
        gyroBtn.setSelected(true);
        screenBtn.setSelected(false);


        // Must come after setContentView since build looks up gl_view; the lifecycle callbacks use
        // mVRLibrary from here on.
        mVRLibrary = createVRLibrary();
        mVRLibrary.BindController(this);//将自定义的UI绑定

        List<View> hotspotPoints = new LinkedList<>();
        hotspotPoints.add(findViewById(R.id.hotspot_point1));
        hotspotPoints.add(findViewById(R.id.hotspot_point2));
        // The eye pick is reset when a hit event is more than 5 seconds old, measured from its
        // timestamp to now: an event stamped at 1000 ms is reset once the clock passes 6000 ms.
        getVRLibrary().setEyePickChangedListener(new MDVRLibrary.IEyePickListener2() {
            @Override
            public void onHotspotHit(MDHitEvent hitEvent) {

                long hitTimestamp = hitEvent.getTimestamp();
                if (System.currentTimeMillis() - hitTimestamp > 5000) {
                    getVRLibrary().resetEyePick();
                }
            }
        });
        // Tapping the sphere picks hide or show from isShow, which flips only when the top bar's
        // animation ends, so a second tap within the 300 ms animation repeats the same direction.
        findViewById(R.id.gl_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isShow){
                    mediaControllerHide();
                }else{
                    mediaControllerShow();
                }
            }
        });
    }

    /**
     * Created once in initView; onResume, onPause, onDestroy and onConfigurationChanged call it
     * without a null check, so initView has to have run first.
     */
    private MDVRLibrary mVRLibrary;
    public MDVRLibrary getVRLibrary(){
        return mVRLibrary;
    }

    private void initListener() {

        gyroBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is read back from the library rather than from the button, and the
                // button's selected state is set to match whichever mode is switched to.
                if (getVRLibrary().getInteractiveMode() == MDVRLibrary.INTERACTIVE_MODE_MOTION) {
                    getVRLibrary().switchInteractiveMode(BitmapPlayerActivity.this, MDVRLibrary.INTERACTIVE_MODE_TOUCH);
                    gyroBtn.setSelected(false);
                } else {
                    getVRLibrary().switchInteractiveMode(BitmapPlayerActivity.this, MDVRLibrary.INTERACTIVE_MODE_MOTION);
                    gyroBtn.setSelected(true);
                }
            }
        });

        screenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GLASS is the split view for a headset; screenBtn shows selected while it is
                // active.
                if (getVRLibrary().getDisplayMode() == MDVRLibrary.DISPLAY_MODE_NORMAL) {
                    getVRLibrary().switchDisplayMode(BitmapPlayerActivity.this, MDVRLibrary.DISPLAY_MODE_GLASS);
                    screenBtn.setSelected(true);
                } else {
                    getVRLibrary().switchDisplayMode(BitmapPlayerActivity.this, MDVRLibrary.DISPLAY_MODE_NORMAL);
                    screenBtn.setSelected(false);
                }
            }
        });

        playpauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // 视频选集
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Slides the list in if it is hidden, then fills or refreshes it and scrolls to
                // the current item.
                show_Selects_View();
                selectVideo();
            }
        });
        // 返回按钮
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    // 显示视频选集
    private void show_Selects_View() {
        // Animates only when hidden, so repeated taps do not restart the slide-in.
        if (selects_layout.getVisibility() == View.GONE) {
            Animation rt_in_animation = AnimationUtils.loadAnimation(this,
                    R.anim.pop_horizontal_in);
            selects_layout.startAnimation(rt_in_animation);
            selects_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first call creates the adapter; later calls refresh the rows so the highlight follows
     * paly_id. The loop scrolls to the row whose id equals paly_id, and with duplicate ids the
     * last match wins.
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

    @Override
    public boolean isCtlVisible() {
        // Reflects the last finished top-bar animation, not one still running.
        return isShow;
    }

    /**
     * “手势滑动”控制的回调
     *
     * @return
     */
    @Override
    public boolean isSupportGestureSlider() {
        return false;
    }

    @Override
    public void endGesture() {

    }

    @Override
    public int getScreenHeight() {
        return 0;
    }

    @Override
    public int getScreenWidth() {
        return 0;
    }

    /**
     * 当滑到边缘时调用进入下一个或者上一个的回调
     *
     * @return
     */
    @Override
    public int videoStatus() {
        return 0;
    }

    @Override
    public void ctlHide() {
        // Hides the toolbars and closes the side list at once, without its slide-out animation.
        mediaControllerHide();

        // 判断视频选集列表是否显示，是的话隐藏
        if (selects_layout.getVisibility() == View.VISIBLE) {

            selects_layout.setVisibility(View.GONE);
        }


    }

    /**
     * ”手势滑动“控制 进而获取 屏幕 宽，高
     *
     * @return
     */
    @Override
    public int getScreenWidthPixel() {
        return 0;
    }

    @Override
    public int getScreenHeightPixel() {
        return 0;
    }

    @Override
    public void ctlShow() {
        // Shows the toolbars and, like ctlHide, closes an open side list without animating it.
        mediaControllerShow();

        // 判断视频选集列表是否显示，是的话隐藏
        if (selects_layout.getVisibility() == View.VISIBLE) {

            selects_layout.setVisibility(View.GONE);
        }



    }


    // 切换到选集中点击的条目
    private void listVideoPlay(HashMap<String, String> hashMap, String url) {
        // Switches to the chosen item: stores its map, closes the list, loads its picture list and
        // requests its first picture.
        this.hashMap = hashMap;
        // 列表加点击消失
        hide_Selects_View();
        // The URL list is replaced only once the library exists; replace_bitmap then requests
        // picture 0 of it through the provider.
        if(mVRLibrary != null){
            getVrBitList(hashMap.get("vr_bitmap_url"));
        }
        replace_bitmap();
        // Finds the chosen item's group and child indices by matching both id and tid, so equal
        // ids in different chapters do not collide; if nothing matches, the previous positions
        // stay.
        for (int i = 0; i < childList.size(); i++) {
            ArrayList<HashMap<String, String>> arrayList = childList.get(i);
            for (int k = 0; k < arrayList.size(); k++) {
                HashMap<String, String> map = arrayList.get(k);
                if (hashMap.get("id").equals(map.get("id"))
                        && hashMap.get("tid").equals(map.get("tid"))) {
                    groupPosition = i;
                    childPosition = k;
                }
            }
        }
        paly_id = hashMap.get("id");
        titleName = hashMap.get("name");
        title.setText(titleName);

        // Redraws the rows so the highlight moves to the new paly_id.
        if (selectsAdapter != null) {
            selectsAdapter.notifyDataSetChanged();
        }

        // Broadcasts the new positions under the refreshvrlist action so that a receiver listening
        // for it can update its own list.
        Intent intent = new Intent();
        intent.setAction("com.coder.GK.activity.refreshvrlist");
        intent.putExtra("groupPosition", groupPosition);
        intent.putExtra("childPosition", childPosition);
        sendBroadcast(intent);
    }

    // 隐藏gridview选集列表
    private void hide_Selects_View() {
        // The out animation plays only if the list is visible, while visibility is set to GONE in
        // both cases.
        if (selects_layout.getVisibility() == View.VISIBLE) {
            Animation rt_out_animation = AnimationUtils.loadAnimation(this,
                    R.anim.pop_horizontal_out);
            selects_layout.startAnimation(rt_out_animation);
        }
        selects_layout.setVisibility(View.GONE);
    }

    // 选集适配器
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

        /**
         * Reuses convertView through the ViewHolder tag but looks up the three child views on
         * every call; the holder also remembers which item map its row shows, so its click handler
         * knows what to switch to.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(BitmapPlayerActivity.this)
                        .inflate(R.layout.select_gridview_item, null);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.select_text = (TextView) convertView
                    .findViewById(R.id.select_text);
            holder.select_zong_layout = (RelativeLayout) convertView
                    .findViewById(R.id.select_zong_layout);
            holder.select_img = (ImageView) convertView
                    .findViewById(R.id.select_img);
            holder.hashMap = selectMaps.get(position);
            String name = holder.hashMap.get("name");
            String type = holder.hashMap.get("type");

            holder.select_text.setText(name);

            // Only vrpics rows get the icon and the highlight: the row whose id equals paly_id
            // gets the theme color and the checked icon, the others gray text and the plain icon.
            if (type.equals("vrpics")) {
                holder.select_img.setVisibility(View.VISIBLE);
                if (paly_id.equals(holder.hashMap.get("id"))) {

                    holder.select_text.setTextColor(getResources().getColor(
                            R.color.first_theme));
                    holder.select_img
                            .setBackgroundResource(R.drawable.video_vr_image_checked);
                } else {
                    holder.select_text.setTextColor(getResources().getColor(
                            R.color.font_gray));
                    holder.select_img
                            .setBackgroundResource(R.drawable.video_vr_image);
                }
            }

            // The holder itself is the click listener and is set again on every bind, so a
            // recycled row acts on the item map it now shows.
            holder.select_zong_layout.setOnClickListener(holder);

            return convertView;
        }
    }

    // 缓存
    class ViewHolder implements View.OnClickListener {

        private TextView select_text;
        private RelativeLayout select_zong_layout;
        private ImageView select_img;
        /**
         * Item map of the row as of the last getView; read by onClick.
         */
        private HashMap<String, String> hashMap;

        @Override
        public void onClick(View v) {

            // Switches pictures first, then recomputes next from the chosen sort: with
            // firstElementSort 3 and a chosen sort of 5, next becomes 2.
            listVideoPlay(hashMap, null);

            next = (Integer.parseInt(hashMap.get("sort")) - (firstElementSort));


        }
    }

    /**
     * Shows the busy indicator, sets the counter to the 1-based position over the total (index 2
     * of 5 shows 3/5) and notifies the library, whose bitmap provider from createVRLibrary then
     * loads the picture at current_no.
     */
    private void replace_bitmap(){
        busy();
        time_TextView.setText((current_no + 1) + "/" + vr_bitmap_url_list.size());
        getVRLibrary().notifyPlayerChanged();
    }
    /**
     * Builds four reusable animation sets, each a slide plus a fade over aniDuration (300 ms) with
     * an accelerating curve of factor 2. fillAfter keeps each bar at its end state, so a hidden
     * bar stays out of place while its view remains VISIBLE.
     */
    private void initDefaultAnimation(){

        // One fade-in object is shared by both show sets and one fade-out object by both hide
        // sets.
        AlphaAnimation aAniShow = new AlphaAnimation(0, 1);
        AlphaAnimation aAniHide = new AlphaAnimation(1, 0);

        // 动画 top show 动画
        topShowAniSet = new AnimationSet(true);
        // RELATIVE_TO_SELF values are multiples of the view's own size, so -1 places the bar one
        // height above its spot: a 48 px bar starts 48 px above.
        TranslateAnimation tAniTopShow = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        topShowAniSet.addAnimation(tAniTopShow);
        topShowAniSet.addAnimation(aAniShow);
        topShowAniSet.setDuration(aniDuration);
        topShowAniSet.setFillAfter(true);
        topShowAniSet.setInterpolator(new AccelerateInterpolator(aniFactor));

        // 动画  top hide动画
        topHideAniSet = new AnimationSet(true);
        TranslateAnimation tAniTopHide = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -1);
        topHideAniSet.addAnimation(tAniTopHide);
        topHideAniSet.addAnimation(aAniHide);
        topHideAniSet.setDuration(aniDuration);
        topHideAniSet.setFillAfter(true);
        topHideAniSet.setInterpolator(new AccelerateInterpolator(aniFactor));

        // 底部动画
        bottomShowAniSet = new AnimationSet(true);
        // The bottom bar moves by +1 of its own height, so it slides in from below; the hide sets
        // swap the from and to values.
        TranslateAnimation tAniBottomShow = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        bottomShowAniSet.addAnimation(tAniBottomShow);
        bottomShowAniSet.addAnimation(aAniShow);
        bottomShowAniSet.setDuration(aniDuration);
        bottomShowAniSet.setFillAfter(true);
        bottomShowAniSet.setInterpolator(new AccelerateInterpolator(aniFactor));

        // 底部动画
        bottomHideAniSet = new AnimationSet(true);
        TranslateAnimation tAniBottomHide = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1);
        bottomHideAniSet.addAnimation(tAniBottomHide);
        bottomHideAniSet.addAnimation(aAniHide);
        bottomHideAniSet.setDuration(aniDuration);
        bottomHideAniSet.setFillAfter(true);
        bottomHideAniSet.setInterpolator(new AccelerateInterpolator(aniFactor));

        // isShow is set only here and at the end of topHideAniSet; the bottom listeners do
        // nothing, so the flag follows the top bar alone.
        topShowAniSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isShow = true;
            }
        });
        topHideAniSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isShow = false;
            }
        });

        bottomShowAniSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        bottomHideAniSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
    }

    /**
     * Starts both hide sets; isShow turns false only when topHideAniSet ends.
     */
    private void mediaControllerHide() {
        if (rl_top_tool != null) {
            rl_top_tool.startAnimation(topHideAniSet);
        }
        if (rl_bottom_tool != null) {
            rl_bottom_tool.startAnimation(bottomHideAniSet);
        }
    }

    /**
     * Starts both show sets; isShow becomes true when the top one finishes.
     */
    public void mediaControllerShow() {
        if (rl_top_tool != null) {
            rl_top_tool.startAnimation(topShowAniSet);
        }
        if (rl_bottom_tool != null) {
            rl_bottom_tool.startAnimation(bottomShowAniSet);
        }
    }
}
