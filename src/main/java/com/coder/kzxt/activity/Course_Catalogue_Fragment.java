/*
 * Drives the course-contents tab inside the hosting VideoViewPlayingActivity. It loads a course's
 * chapter and task tree, its details, teachers, services and announcements from the server, shows
 * them as an expandable list under a scrolling header, and turns row taps into playback, coin
 * exchange or animation courseware downloads. Each request runs in an AsyncTask whose response is
 * decoded, parsed into HashMap rows and applied on the UI thread, and the catalogue task starts
 * the details and announcement tasks when it succeeds. groupList and childList are shared by the
 * adapter, the broadcast receivers and the playback and download helpers, which find rows by
 * position or by their "id" value. onAttach swaps handlers with the activity, so load and play
 * messages go to the activity and highlight requests come back through refresh_List_Handler.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.CourseDetailServiceAdapter;
import com.coder.kzxt.db.DataBaseDao;
import com.coder.kzxt.download.DownloadManager;
import com.coder.kzxt.download.DownloadService;
import com.coder.kzxt.entity.ClassList;
import com.coder.kzxt.entity.Zheng;
import com.coder.kzxt.im.UserInfo;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.DialogUtil;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PlayVideoServer;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.SdcardUtils;
import com.coder.kzxt.views.AutoScrollViewPager;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.kzxt.views.HorizontalListView;
import com.coder.kzxt.views.MyListView;
import com.coder.kzxt.views.ScrollHeaderListView;
import com.coder.kzxt.views.SelectClassPopuWindow;
import com.coder.kzxt.vrplay.BitmapPlayerActivity;
import com.coder.kzxt.vrplay.ImageViewActivity;
import com.coder.kzxt.vrplay.VrPlayerActivity;
import com.gk.women.R;
import com.lidroid.xutils.http.HttpHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程目录
 */
public class Course_Catalogue_Fragment extends BaseFragment {
    /**
     * Announcement header controls. The switch toggles between two single views, which show the
     * first announcement's content and its time, and a list of up to five announcements.
     */
    private TextView tv_gongao_switch, tv_gonggao_one, tv_gonggao_two;
    private MyListView myListView;
    private GongGaoListAdapter gongGaoListAdapter;
    /**
     * Supplies the user id, tokens, device id and login state placed in each request built here,
     * and stores the join, coin and wifi choices made in this screen.
     */
    private PublicUtils pu;
    /**
     * Loading indicator. The catalogue task's progress update shows it; the details task or a
     * failed catalogue load hides it.
     */
    private LinearLayout jiazai_layout;
    /**
     * Failure panel. Its retry button resubmits the details, announcement and catalogue requests.
     */
    private LinearLayout load_fail_layout;
    private Button load_fail_button;
    /**
     * Root view kept across onCreateView calls, so the header, adapters and loaded rows survive
     * the view being detached and attached again.
     */
    private View v;
    /**
     * Download manager taken from DownloadService in onCreate; the download helpers use it to
     * start, resume and cancel course video downloads.
     */
    private DownloadManager downloadManager;
    /**
     * Receiver for download progress, failure, finish and refresh broadcasts. It is registered in
     * onCreate and unregistered in onDestroy.
     */
    private MyReceiver receiver;
    /**
     * Expandable list with a pinned group header. The course header view is added above its rows
     * after each successful catalogue load, and the adapter is set at that point too.
     */
    private ScrollHeaderListView course_catalogue_list;
    private Course_Catalougue_ListAdapter adapter;
    /**
     * Value of the "publicCourse" argument, sent as the publicCourse query parameter. It stays an
     * empty string when the argument is missing.
     */
    private String iscenter = "";
    /**
     * Chapter rows holding "tid", "taskname" and "randid". childList runs parallel to it:
     * childList.get(i) holds the task rows of groupList.get(i), so the two must be replaced
     * together, as the catalogue task does in onPostExecute.
     */
    private ArrayList<HashMap<String, String>> groupList;
    private ArrayList<ArrayList<HashMap<String, String>>> childList;
    /**
     * Header with course name, introduction, teachers, services and announcements. It is inflated
     * once and re-added to the list on every successful catalogue reload.
     */
    private View headView;
    private LinearLayout serviceLayout;
    private AutoScrollViewPager serviceViewPager;
    private LinearLayout viewGroup;
    /**
     * One dot per service page, rebuilt by setServiceLayout. The dot at the selected page index is
     * black and the rest are gray.
     */
    private ImageView[] imageViewpoints;
    private TextView courseName;
    private TextView courseNumber;
    private TextView courseIntroduce, introduceSwitch;
    private WebView webview;
    private TextView teacherNumber;
    private HorizontalListView teacherListView;
    private RelativeLayout relativeLayout;// 切换班级
    private SelectClassPopuWindow selectClassPopuWindow;
    private TeacherListAdapter teacherListAdapter;
    private LinearLayout gonggao_ll;
    /**
     * The host activity's handler, taken in onAttach. Load results go to it as what=1 and what=8,
     * and play requests as what=3.
     */
    private Handler handler;
    /**
     * Class whose catalogue is requested. The catalogue task's constructor overwrites it, so
     * retries and refreshes ask for the last class requested.
     */
    private String classId = "";// 班级ID，Id=“”就是默认班级
    /**
     * Checked by lazyLoad together with the inherited isVisible flag and mHasLoadedOnce; lazyLoad
     * starts a request only while this is false.
     */
    private boolean isPrepared;
    /**
     * Set after a successful catalogue or details load, so lazyLoad does not start the catalogue
     * request a second time.
     */
    private boolean mHasLoadedOnce;
    /**
     * Sign-in count and status from the catalogue response, forwarded to the activity in the
     * what=1 message.
     */
    private String signInNumber, signInStatus;
    /**
     * Share link from the catalogue response. The VR and picture players receive this value; the
     * details task reads its own shareUrl field for the what=8 message.
     */
    private String shareUrl;
    /**
     * Classes the user can be placed in, rebuilt from the classList array of each catalogue
     * response, with id, name and current flag per entry.
     */
    private List<ClassList> classList;
    private String courseClassId;
    /**
     * Group and child index of the last played task, found from the stored last_tid and last_id
     * after each catalogue load. They are not reset between loads, so a reload that finds no match
     * keeps the earlier indexes; they start at 0.
     */
    private int tid_location = 0;
    private int id_location = 0;
    /**
     * Join state from the server, where "1" means joined and "0" not joined. Both the catalogue
     * and the details task overwrite it, and row badges and tap handling read whichever value
     * arrived last.
     */
    private String isJoinStudy = "";
    private MyBroadcastReciver myBroadcast;
    /**
     * Preferences from the host activity holding the last played task per course under the keys
     * treeid + "last_tid" and treeid + "last_id".
     */
    private SharedPreferences recordSp;
    /**
     * Given to the activity in onAttach so it can ask for a row to be highlighted. Message what=8
     * carries the group index in arg1 and the child index in arg2; other codes are ignored.
     */
    private Handler refresh_List_Handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 8:
                    refreshList(msg.arg1, msg.arg2);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * 教师
     */
    ArrayList<HashMap<String, String>> teacherList = new ArrayList<HashMap<String, String>>();

    /**
     * 服务
     */
    private List<Zheng> serviceList = new ArrayList<Zheng>();
    /**
     * Course id from the arguments. It is the treeid or courseId of each request, prefixes the
     * preference keys, and is parsed as an int when a download record is created.
     */
    private String treeid;
    private String tree_name;
    private String treepicture;
    /**
     * Announcement rows with "content" and "create_time", replaced after each successful
     * announcement request; the adapter shows at most five of them.
     */
    ArrayList<HashMap<String, String>> gongGaoList = new ArrayList<HashMap<String, String>>();// 公告
    /**
     * Stops a repeated tap from starting a second coin lookup while one is pending or its dialog
     * is open. The lookup's failure, the dialog buttons and the exchange task set it back to true.
     */
    private boolean buyIsClick = true;
    /**
     * Lets one confirm dialog submit at most one exchange request. The cancel button resets it, as
     * does the exchange task when it finishes while the dialog is still showing.
     */
    private boolean isExchange = true;
    private Boolean isChange = false;


    /**
     * Reloads details, announcements and catalogue for the current class. Nothing happens while no
     * course id is known; a successful catalogue load then requests details and announcements
     * again.
     */
    public void refresh() {
        if (!TextUtils.isEmpty(treeid)) {
            new CourseParticularsAsyncTask().executeOnExecutor(Constants.exec,
                    treeid);
            new GongGaoAsyncTask().executeOnExecutor(Constants.exec, treeid);
            new CourseCatalogueAsyncTask(classId).executeOnExecutor(Constants.exec, treeid);
        }
    }

    /**
     * Reads the course arguments and registers the download receiver. The row lists are created
     * empty so the adapter reports zero groups before any load. With no arguments the course
     * fields become empty strings, while a bundle missing a key yields null for that field.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pu = new PublicUtils(getActivity());
        groupList = new ArrayList<HashMap<String, String>>();
        childList = new ArrayList<ArrayList<HashMap<String, String>>>();
        teacherListData = new ArrayList<>();

        // Bundle.getString returns null for an absent key, so only a missing bundle guarantees
        // empty strings here.
        Bundle args = getArguments();
        treeid = args != null ? args.getString("treeid") : "";
        tree_name = args != null ? args.getString("tree_name") : "";
        treepicture = args != null ? args.getString("treepicture") : "";
        // publicCourse is copied only when present, keeping the empty default otherwise.
        if ((args != null) && (args.getString("publicCourse") != null)) {
            iscenter = args.getString("publicCourse");
        }

        // The same manager serves downloads started from rows, paused rows and
        // self_Download_Next_Video.
        downloadManager = DownloadService.getDownloadManager(getActivity());
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.GK_DOWNLOAD_DOWNING");
        filter.addAction("android.intent.action.GK_DOWNLOAD_FAIL");
        filter.addAction("android.intent.action.GK_DOWNLOAD_FINSH");
        filter.addAction("android.intent.action.GK_DOWNLOAD_REFRESH");
        // Registered on the activity, so onDestroy has to unregister it through getActivity()
        // while the fragment is still attached.
        getActivity().registerReceiver(receiver, filter);

    }

    /**
     * Builds the view once and then returns the cached root. The click listeners are set on every
     * call, which replaces the earlier listeners on the same views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only the first call inflates, looks up views, creates adapters and starts loading; later
        // calls skip this block.
        if (v == null) {
            v = inflater.inflate(R.layout.course_catalogue_frament, container,
                    false);
            jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
            load_fail_layout = (LinearLayout) v
                    .findViewById(R.id.load_fail_layout);
            load_fail_button = (Button) v.findViewById(R.id.load_fail_button);
            course_catalogue_list = (ScrollHeaderListView) v
                    .findViewById(R.id.course_catalogue_list);
            // The list adapter is created now but set on the list only after a catalogue load
            // succeeds, together with the header.
            adapter = new Course_Catalougue_ListAdapter();

            // Inflated without a parent because it is added to the list later as a header view.
            headView = View.inflate(getActivity(),
                    R.layout.header_course_catalogue, null);
            serviceLayout = (LinearLayout) headView
                    .findViewById(R.id.serviceLayout);
            serviceViewPager = (AutoScrollViewPager) headView
                    .findViewById(R.id.servivceViewPager);

            viewGroup = (LinearLayout) headView.findViewById(R.id.viewGroup);
            relativeLayout = (RelativeLayout) headView.findViewById(R.id.choose_class);
            courseName = (TextView) headView.findViewById(R.id.courseName);
            courseNumber = (TextView) headView.findViewById(R.id.courseNumber);
            courseIntroduce = (TextView) headView
                    .findViewById(R.id.courseIntroduce);
            webview = (WebView) headView.findViewById(R.id.webview);
            // A plain WebViewClient makes links opened in the introduction load inside this
            // WebView rather than being handed to another app.
            webview.setWebViewClient(new WebViewClient());
            // Introduction HTML is drawn at 80 percent of the default text size.
            webview.getSettings().setTextZoom(80);
            introduceSwitch = (TextView) headView
                    .findViewById(R.id.introduceSwitch);
            teacherNumber = (TextView) headView
                    .findViewById(R.id.teacherNumber);
            teacherListView = (HorizontalListView)
                    headView.findViewById(R.id.teacherListView);


            teacherListAdapter = new TeacherListAdapter();
            teacherListView.setAdapter(teacherListAdapter);

            gonggao_ll = (LinearLayout) headView
                    .findViewById(R.id.gonggao_linear_layout);
            // 默认显示第一条公告，其余隐藏，
            // 点击展开更多显示5条公告列表，再点击  显示第一条公告
            tv_gonggao_one = (TextView) headView
                    .findViewById(R.id.gonggao_one);
            tv_gonggao_two = (TextView) headView
                    .findViewById(R.id.gonggao_two);
            tv_gongao_switch = (TextView) headView
                    .findViewById(R.id.gongaoSwitch);
            myListView = (MyListView) headView.findViewById(R.id.gonggao_list_view);

            gongGaoListAdapter = new GongGaoListAdapter();
            myListView.setAdapter(gongGaoListAdapter);

            // Starts the first catalogue load once the views it updates have been found.
            lazyLoad();
        }

        // Retry hides the failure panel and submits all three requests. The catalogue task also
        // starts the details and announcement tasks when it succeeds, so after a successful retry
        // those two are requested twice.
        load_fail_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_fail_layout.setVisibility(View.GONE);
                new CourseParticularsAsyncTask().executeOnExecutor(
                        Constants.exec, treeid);
                new GongGaoAsyncTask().executeOnExecutor(Constants.exec, treeid);
                new CourseCatalogueAsyncTask(classId).executeOnExecutor(Constants.exec, treeid);
            }
        });

        // The introduction toggle reads the webview's visibility as its state. Collapsing hides
        // both the plain introduction text and the webview; expanding shows only the webview and
        // swaps the arrow icon.
        introduceSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击简介收起和展开
                if (webview.getVisibility() == View.VISIBLE) {
                    courseIntroduce.setVisibility(View.GONE);
                    webview.setVisibility(View.GONE);
                    introduceSwitch
                            .setText(getResources().getString(R.string.course_introduce));
                    introduceSwitch.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.down_small, 0);
                } else {
                    introduceSwitch
                            .setText(getResources().getString(R.string.upclose));
                    webview.setVisibility(View.VISIBLE);
                    introduceSwitch.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.up_small, 0);
                }
            }
        });
        // The announcement toggle reads the list's visibility as its state. Collapsed shows the
        // first announcement's content and time in the two text views; expanded shows the list of
        // up to five and hides those two views.
        tv_gongao_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击公告收起和展开
                if (myListView.getVisibility() == View.VISIBLE) {
                    myListView.setVisibility(View.GONE);
                    tv_gonggao_one.setVisibility(View.VISIBLE);
                    tv_gonggao_two.setVisibility(View.VISIBLE);
                    tv_gongao_switch
                            .setText("展开更多");
                    tv_gongao_switch.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.down_small, 0);
                } else {
                    tv_gongao_switch
                            .setText(getResources().getString(R.string.upclose));
                    myListView.setVisibility(View.VISIBLE);
                    tv_gonggao_one.setVisibility(View.GONE);
                    tv_gonggao_two.setVisibility(View.GONE);
                    tv_gongao_switch.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.up_small, 0);
                }
            }
        });

        // 缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        return v;
    }

    /**
     * Runs the catalogue request at most once per loaded course, and only while the fragment is
     * visible and isPrepared is false. The catalogue task starts details and announcements when it
     * succeeds, so one request here fills the whole header.
     */
    @Override
    protected void lazyLoad() {
        if (isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        // 填充各控件的数据
        new CourseCatalogueAsyncTask(classId).executeOnExecutor(Constants.exec, treeid);
    }

    /**
     * Exchanges handlers with the host and registers the refresh receiver. The activity's current
     * handler receives this fragment's load and play messages, and refresh_List_Handler becomes
     * the activity's handler for highlight requests.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a VideoViewPlayingActivity; any other activity throws
        // here.
        VideoViewPlayingActivity mActivity = (VideoViewPlayingActivity) activity;
        handler = mActivity.getHandler();
        recordSp = mActivity.getSp();
        // After this call the activity sends highlight requests to this fragment through
        // refresh_List_Handler.
        mActivity.setHandler(refresh_List_Handler);

        IntentFilter intentFilter = new IntentFilter();
        // refreshdata reloads everything, refreshvrlist highlights a row after a VR player
        // returns, and join reloads the catalogue after the user joins the course.
        intentFilter.addAction("com.coder.GK.activity.refreshdata");
        intentFilter.addAction("com.coder.GK.activity.refreshvrlist");
        intentFilter.addAction("join");
        myBroadcast = new MyBroadcastReciver();
        getActivity().registerReceiver(myBroadcast, intentFilter);

    }


    /**
     * UserInfo entries built from the details response's teacherList array. VR and picture player
     * launches pass this list as "teacherList".
     */
    private ArrayList<UserInfo> teacherListData;

    /**
     * Creates the list on first use, so callers receive a list rather than null.
     */
    public ArrayList<UserInfo> getTeacherLists() {
        if (teacherListData == null) {
            teacherListData = new ArrayList<UserInfo>();
        }
        return teacherListData;
    }

    /**
     * Requests the chapter and task tree for a class and parses it into task-local group and child
     * lists, swapping them into the fragment only on success. Each task row combines server fields
     * with local download state from DataBaseDao. On success onPostExecute restores the last
     * played position, tells the activity with what=1 and starts the details and announcement
     * tasks.
     */
    private class CourseCatalogueAsyncTask extends
            AsyncTask<String, Integer, Boolean> {
        /**
         * Response code kept after doInBackground, so onPostExecute can force a new login on
         * "2001" or "2004".
         */
        String code = "";
        private ArrayList<HashMap<String, String>> gList;
        private ArrayList<ArrayList<HashMap<String, String>>> cLists;

        public CourseCatalogueAsyncTask(String classid) {
            gList = new ArrayList<HashMap<String, String>>();
            cLists = new ArrayList<ArrayList<HashMap<String, String>>>();
            // Stores the class on the fragment, so later retries and refreshes ask for the same
            // class.
            classId = classid;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Shows the loading panel on the UI thread before the request starts.
                publishProgress(1);
                boolean flag = false;
                String jsonDec = null;
                String jsonStr = null;
                String jsonStrDes = null;
                JSONObject jsonO = null;
                JSONArray jsonArray = null;
                JSONArray jsonArray_content = null;
                // An empty classId is sent as an empty classId parameter; the field's note
                // describes that as the default class.
                if (classId.equals("")) {
                    jsonStrDes = new CCM_File_down_up()
                            .read_Json_NoThread(Constants.BASE_URL
                                    + "getTreeVideoAction?treeid="
                                    + params[0]
                                    + "&type=video_videoAddress_text_document_practice_url_vr_vrpics_mkpics&mid="
                                    + pu.getUid() + "&publicCourse=" + iscenter
                                    + "&oauth_token="
                                    + pu.getOauth_token()
                                    + "&oauth_token_secret="
                                    + pu.getOauth_token_secret() + "&deviceId="
                                    + pu.getImeiNum() + "&classId=" + classId);

                } else {
                    jsonStrDes = new CCM_File_down_up()
                            .read_Json_NoThread(Constants.BASE_URL
                                    + "getTreeVideoAction?treeid="
                                    + params[0]
                                    + "&type=video_videoAddress_text_document_practice_url_vr_vrpics_mkpics&mid="
                                    + pu.getUid() + "&publicCourse=" + iscenter
                                    + "&oauth_token="
                                    + pu.getOauth_token()
                                    + "&oauth_token_secret="
                                    + pu.getOauth_token_secret() + "&deviceId="
                                    + pu.getImeiNum() + "&classId=" + classId);
                }
                Log.i("classId", classId);
                // An empty response leaves flag false, so the task reports failure without
                // throwing.
                if (!TextUtils.isEmpty(jsonStrDes)) {
                    // The body is decoded by Decrypt_Utils before it is parsed as JSON.
                    jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
                    jsonO = new JSONObject(jsonStr);
                    // Only code "1000" with a data member counts as success; any missing required
                    // key throws and the catch reports failure.
                    code = jsonO.getString("code");
                    jsonO.getString("msg");
                    if (code.equals("1000") && jsonO.has("data")) {
                        jsonDec = jsonO.getString("data");
                        JSONObject jsonObject = new JSONObject(jsonDec);
                        // These five keys are read with getString, so a response lacking any one
                        // of them fails the whole load.
                        isJoinStudy = jsonObject.getString("isJoinStudy");
                        courseClassId = jsonObject.getString("courseClassId");
                        signInNumber = jsonObject.getString("signInNumber");
                        signInStatus = jsonObject.getString("signInStatus");
                        shareUrl = jsonObject.getString("shareUrl");

                        // classList must be present; each entry needs classId, className and
                        // isCurrent or the load fails.
                        JSONArray classArray = jsonObject.getJSONArray("classList");

                        classList = new ArrayList<>();
                        for (int i = 0; i < classArray.length(); i++) {
                            ClassList cl = new ClassList();
                            cl.setClassId(classArray.getJSONObject(i).getString("classId"));
                            cl.setClassName(classArray.getJSONObject(i).getString("className"));
                            cl.setIsCurrent(classArray.getJSONObject(i).getString("isCurrent"));

                            classList.add(cl);
                        }


                        // The inner data array holds the chapters. Without it both lists stay
                        // empty and the load still succeeds, with no groups shown.
                        if (jsonObject.has("data")) {
                            String data = jsonObject.getString("data");
                            jsonArray = new JSONArray(data);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                HashMap<String, String> groupMap = new HashMap<String, String>();
                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                String tid = jsonObject2.getString("id");// 目录id
                                String taskname = jsonObject2.getString("title");// 目录名字
                                // Chapter sort value. It is copied into every task row as "randid"
                                // and parsed as an int when a download record is created.
                                String randid = jsonObject2.getString("sort");// 目录序号
                                groupMap.put("tid", tid);
                                groupMap.put("taskname", taskname);
                                groupMap.put("randid", randid);
                                gList.add(groupMap);


                                // A chapter without a video member still gets an empty child list,
                                // so childList keeps exactly one entry per group and index i in
                                // both lists refers to the same chapter.
                                if (jsonObject2.has("video")) {// 按照目录的分类找出目录下的视频

                                    ArrayList<HashMap<String, String>> videosList = new ArrayList<HashMap<String, String>>();
                                    String stringvideos = jsonObject2.getString("video");
                                    jsonArray_content = new JSONArray(stringvideos);
                                    for (int j = 0; j < jsonArray_content.length(); j++) {
                                        HashMap<String, String> childMap = new HashMap<String, String>();
                                        JSONObject jsonObject3 = jsonArray_content.getJSONObject(j);
                                        String id = jsonObject3.getString("id"); // 视频任务Id
                                        String downloadStatus;
                                        String isfinish;
                                        String downloadpos = "";
                                        // Download state comes from the local database. A task id
                                        // absent from it is shown as not downloaded ("4") and
                                        // unfinished ("2") with an empty position; otherwise
                                        // status, finish flag and saved position are read by
                                        // chapter id and task id. The id list is queried again for
                                        // each task row.
                                        ArrayList<String> videoIds = DataBaseDao.getInstance(getActivity()).getVideoIds();
                                        if (!videoIds.contains(id)) {
                                            downloadStatus = "4";
                                            isfinish = "2";
                                        } else {
                                            downloadStatus = DataBaseDao.getInstance(getActivity()).quaryDownloadStatus(tid, id);
                                            isfinish = DataBaseDao.getInstance(getActivity()).quaryDownloadIsfinish(tid, id);
                                            downloadpos = DataBaseDao.getInstance(getActivity()).quaryDownloadpos(tid, id);
                                        }
                                        // free, isGoldBuy, supportGoldBuy and needGoldNum decide
                                        // the row badges and what a tap does in getChildView.
                                        String free = jsonObject3.getString("free");
                                        String isGoldBuy = jsonObject3.getString("isGoldBuy");
                                        String supportGoldBuy = jsonObject3.getString("supportGoldBuy");
                                        String needGoldNum = jsonObject3.getString("needGoldNum");
                                        String sort = jsonObject3.getString("number");// 视频序号
                                        String name = jsonObject3.getString("title");// 视频名
                                        String url_content = jsonObject3.getString("mediaUri");// 视频地址
                                        Log.i("shipinurl", url_content + "$" + name);
                                        String vr_bitmap_url = "";
                                        // polyvExtra is optional; without it the row's VR picture
                                        // value is an empty string.
                                        if (jsonObject3.has("polyvExtra"))
                                            vr_bitmap_url = jsonObject3.getString("polyvExtra");// VR图片集合

                                        String status = jsonObject3.getString("status");// 视频状态
                                        String type = jsonObject3.getString("type");
                                        // friendTm holds the duration text shown on video rows.
                                        String factDuration = jsonObject3.getString("friendTm");

                                        String mediaId = jsonObject3.getString("mediaId");// 媒体Id

                                        childMap.put("id", id);
                                        childMap.put("tid", tid);
                                        childMap.put("downloadStatus", downloadStatus);
                                        childMap.put("isfinish", isfinish);
                                        childMap.put("downloadpos", downloadpos);
                                        childMap.put("randid", randid);
                                        childMap.put("sort", sort);
                                        childMap.put("free", free);
                                        childMap.put("isGoldBuy", isGoldBuy);
                                        childMap.put("supportGoldBuy", supportGoldBuy);
                                        childMap.put("needGoldNum", needGoldNum);
                                        childMap.put("taskname", taskname);
                                        childMap.put("type", type);
                                        childMap.put("name", name);
                                        childMap.put("mediaId", mediaId);
                                        childMap.put("url_content", url_content);
                                        childMap.put("vr_bitmap_url", vr_bitmap_url);
                                        childMap.put("status", status);
                                        childMap.put("factDuration", factDuration);
                                        // Every row starts unhighlighted; onPostExecute then marks
                                        // the last played one with "1".
                                        childMap.put("last_location", "0");
                                        videosList.add(childMap);
                                    }
                                    cLists.add(videosList);
                                } else {
                                    cLists.add(new ArrayList<HashMap<String, String>>());
                                }
                            }
                        }
                        flag = true;
                    } else {
                        flag = false;
                    }
                }
                // Without an exception the result is flag, which is false for an empty response or
                // a non-success code.
                return flag;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Runs on the UI thread for the publishProgress(1) call made at the start of the request.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (values[0] == 1) {
                jiazai_layout.setVisibility(View.VISIBLE);
                load_fail_layout.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A detached fragment skips all UI updates, including the forced re-login check below.
            if (getActivity() == null) {
                return;
            }
            if (result) {
                // The task's own lists replace the fragment's only here on the UI thread, so the
                // adapter never reads half-built rows.
                groupList = gList;
                childList = cLists;
                // Removing the header before adding it keeps the same headView from being attached
                // twice when the catalogue reloads. setHeaderView installs the pinned group
                // header, inflated from the group row layout, and the adapter is set after
                // addHeaderView.
                course_catalogue_list.removeHeaderView(headView);
                course_catalogue_list.setHeaderView(LayoutInflater.from(
                        getActivity()).inflate(
                        R.layout.course_list_group_item, null));
                course_catalogue_list.addHeaderView(headView);
                course_catalogue_list.setAdapter(adapter);

                // Group expansion and the last-play restore run only when there is at least one
                // chapter. With none, the what=1 message still goes out with the current indexes.
                if (groupList.size() != 0) {
                    // 展开所有的分类
                    for (int i = 0; i < groupList.size(); i++) {
                        // Every chapter is expanded, so all task rows show from the start.
                        course_catalogue_list.expandGroup(i);
                    }
                    course_catalogue_list.setVisibility(View.VISIBLE);

                    // 进来的时候对上一次播放视频后的处理
                    String last_tid = recordSp.getString(treeid + "last_tid", "");
                    // Keys are prefixed with the course id, so each course keeps its own last
                    // played task; missing keys read as empty strings and match no row.
                    String last_id = recordSp.getString(treeid + "last_id", "");
                    // Every group is compared, so the last match wins; with no match tid_location
                    // keeps its earlier value. Example: chapters with tids a, b and c and a stored
                    // last_tid of b give tid_location 1.
                    for (int i = 0; i < groupList.size(); i++) {
                        String tid = groupList.get(i).get("tid");
                        if (last_tid.equals(tid)) {
                            tid_location = i;
                        }
                    }
                    // The child search looks only in the chosen group. If that group is empty,
                    // id_location keeps its earlier value.
                    ArrayList<HashMap<String, String>> videoList = childList
                            .get(tid_location);
                    for (int i = 0; i < videoList.size(); i++) {
                        String id = videoList.get(i).get("id");
                        if (last_id.equals(id)) {
                            id_location = i;
                        }
                    }
                    // Position 0,0 only marks the first row, if any, and does not scroll. Any other
                    // position is highlighted, and the list is scrolled so that the selection
                    // lands one row above it. For example, a stored child 3 selects child 2, which
                    // keeps the previous row visible above the target.
                    if (tid_location == 0 && id_location == 0) {
                        if (videoList.size() > 0) {
                            childList.get(0).get(0).put("last_location", "1");
                        }
                    } else {
                        childList.get(tid_location).get(id_location)
                                .put("last_location", "1");
                        // 刷新列表，跳到上次播放的视频位置
                        course_catalogue_list.setSelectedChild(tid_location,
                                id_location - 1, true);
                    }

                    // Redraws the rows so the highlighted one gets the checked icon and the theme
                    // color.
                    adapter.notifyDataSetChanged();


                }

                // 第一次进来默认发送第一节

                Message sendmsg = new Message();
                // what=1 sends the whole row structure, the restored position, the join state, the
                // class id and the sign-in values to the activity.
                sendmsg.what = 1;
                Bundle bundle = new Bundle();
                ArrayList list = new ArrayList();
                list.add(groupList);
                list.add(childList);
                // The two lists are packed into one ArrayList, group list first and child list
                // second.
                bundle.putParcelableArrayList("videolist", list);
                bundle.putInt("groupPosition", tid_location);
                bundle.putInt("childPosition", id_location);
                bundle.putString("isJoinStudy", isJoinStudy);

                bundle.putString("courseClassId", courseClassId);
                bundle.putString("signInNumber", signInNumber);
                bundle.putString("signInStatus", signInStatus);
                sendmsg.setData(bundle);
                // This goes to the activity's handler, not to refresh_List_Handler.
                handler.sendMessage(sendmsg);
                // Marks loading as done, so lazyLoad will not request the catalogue again.
                mHasLoadedOnce = true;
                // Details and announcements are requested only after the catalogue has succeeded,
                // which fills the header on the first load.
                new CourseParticularsAsyncTask().executeOnExecutor(
                        Constants.exec, treeid);
                new GongGaoAsyncTask().executeOnExecutor(Constants.exec, treeid);

            } else {
                // On failure the loading indicator goes away, the retry panel appears and the list
                // is hidden.
                jiazai_layout.setVisibility(View.GONE);
                load_fail_layout.setVisibility(View.GONE);
                load_fail_layout.setVisibility(View.VISIBLE);
                course_catalogue_list.setVisibility(View.GONE);

            }

            // For a logged-in user, codes "2001" and "2004" clear the stored user and open the
            // re-login flow, whether or not the load succeeded.
            if (!TextUtils.isEmpty(pu.getIsLogin())) {
                if (code.equals("2001") || code.equals("2004")) {
                    pu.clearUserInfo();
                    DialogUtil.restartLogin(getActivity());
                }
            }
        }
    }

    /**
     * Loads course details for the header: title, student count, introduction HTML, price, join
     * and buy state, teachers, related services and chat teachers. Parsed values stay in the
     * task's own fields until onPostExecute copies them into the shared lists and views and sends
     * them to the activity as message what=8.
     */
    private class CourseParticularsAsyncTask extends
            AsyncTask<String, Integer, Boolean> {
        String title = "";
        String studNum = "";
        String info = "";
        String pic = "";
        int price = 0;
        String buyStatus = "";
        int chatRoomStatus = 0;
        /**
         * Separate from the fragment's shareUrl field; only this value goes into the what=8
         * bundle.
         */
        String shareUrl = "";//分享链接

        /**
         * Passed on as received in the what=8 bundle; nothing here reads it.
         */
        String isTurnPrivate = "";
        ArrayList<HashMap<String, String>> teachers;
        List<Zheng> services;

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                boolean flag = false;
                String jsonDec = null;
                String jsonStr = null;
                String jsonStrDes = null;
                JSONObject jsonO = null;
                jsonStrDes = new CCM_File_down_up()
                        .read_Json_NoThread(Constants.BASE_URL
                                + "getCourserIntroAction?treeid=" + params[0]
                                + "&mid=" + pu.getUid() + "&publicCourse="
                                + iscenter + "&oauth_token="
                                + pu.getOauth_token() + "&oauth_token_secret="
                                + pu.getOauth_token_secret() + "&deviceId="
                                + pu.getImeiNum());
                if (!TextUtils.isEmpty(jsonStrDes)) {

                    jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);

                    jsonO = new JSONObject(jsonStr);
                    Log.i("TAG", jsonStr);
                    String code = jsonO.getString("code");
                    if (code.equals("1000") && jsonO.has("data")) {
                        jsonDec = jsonO.getString("data");
                        JSONObject jsonObject = new JSONObject(jsonDec);
                        title = jsonObject.getString("title");
                        studNum = jsonObject.getString("studNum");
                        info = jsonObject.getString("info");
                        pic = jsonObject.getString("pic");
                        // price and chatRoomStatus are read as ints, so non-numeric values fail
                        // the whole load.
                        price = jsonObject.getInt("price");
                        // Overwrites the fragment-level join state the catalogue task set; badges
                        // and taps read whichever response arrived last.
                        isJoinStudy = jsonObject.getString("isJoinStudy");
                        buyStatus = jsonObject.getString("buyStatus");
                        chatRoomStatus = jsonObject.getInt("chatRoomStatus");
                        shareUrl = jsonObject.getString("shareUrl");
                        isTurnPrivate = jsonObject.getString("isTurnPrivate");
                        // The teacher list is replaced (on the UI thread) only when the "teacher"
                        // key is present. When the key is absent, the previous entries stay and are
                        // still shown and counted.
                        if (jsonObject.has("teacher")) {
                            teachers = new ArrayList<HashMap<String, String>>();
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("teacher"));
                            for (int j = 0; j < jsonArray.length(); j++) {
                                HashMap<String, String> childMap = new HashMap<String, String>();
                                JSONObject jsonObject2 = jsonArray.getJSONObject(j);
                                childMap.put("id", jsonObject2.getString("id"));
                                childMap.put("teacherName", jsonObject2.getString("teacherName"));
                                childMap.put("teacherImage", jsonObject2.getString("teacherImage"));
                                teachers.add(childMap);
                            }
                        }

                        // Services follow the same rule as teachers: when the key is absent the
                        // previous service list stays.
                        if (jsonObject.has("relServices")) {
                            services = new ArrayList<Zheng>();
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("relServices"));
                            for (int j = 0; j < jsonArray.length(); j++) {

                                JSONObject jsonObject2 = jsonArray.getJSONObject(j);
                                Zheng bean = new Zheng();
                                bean.setServiceTitle(jsonObject2.getString("serviceTitle"));
                                bean.setSource(jsonObject2.getString("from"));
                                bean.setCredit(jsonObject2.getString("credit"));
                                bean.setBrief(jsonObject2.getString("brief"));
                                bean.setCoverImage(jsonObject2.getString("coverImage"));
                                bean.setRelId(jsonObject2.getString("relId"));

                                services.add(bean);
                            }

                        }

                        // teacherList must be present, or getJSONArray throws and the task fails.
                        // A non-empty array replaces teacherListData on this background thread; an
                        // empty array keeps the old entries.
                        JSONArray teacherList = jsonObject.getJSONArray("teacherList");

                        if (teacherList.length() > 0) {
                            teacherListData.clear();
                            for (int i = 0; i < teacherList.length(); i++) {
                                UserInfo userInfo = new UserInfo();
                                userInfo.setName(teacherList.getJSONObject(i).getString("identifier"));
                                userInfo.setNick(teacherList.getJSONObject(i).getString("userName"));
                                userInfo.setUserFace(teacherList.getJSONObject(i).getString("userFace"));
                                teacherListData.add(userInfo);
                            }
                        }
                        flag = true;

                    } else {
                        flag = false;
                    }
                }
                return flag;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Applies the parsed details to the header and shared lists on the UI thread, then sends
         * them to the activity.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The join state is saved to preferences even when the request failed, using whatever
            // value isJoinStudy holds at that moment.
            pu.setIsjoin(isJoinStudy);
            jiazai_layout.setVisibility(View.GONE);
            load_fail_layout.setVisibility(View.GONE);
            if (result) {
                // teachers and services stay null when their keys were missing, and then the
                // shared lists keep their earlier entries.
                if (teachers != null) {
                    teacherList.clear();
                    teacherList.addAll(teachers);
                }
                if (services != null) {
                    serviceList.clear();
                    serviceList.addAll(services);
                }
                // The service carousel is rebuilt on every successful load, even when the list did
                // not change.
                setServiceLayout();
                // getResources() needs the fragment to be attached, hence the isAdded check around
                // the teacher count.
                if (isAdded()) {
                    teacherNumber.setText(getResources().getString(R.string.course_tea) + "(" + teacherList.size() + "名)");
                    teacherNumber.setText(getResources().getString(
                            R.string.course_tea)
                            + "(" + teacherList.size() + "名)");
                }
                courseName.setText(title);
                courseNumber.setText(studNum);
                // An empty introduction hides the expand switch. Otherwise the plain text is set
                // and the HTML, wrapped by formative, is loaded into the webview that the switch
                // toggles.
                if (TextUtils.isEmpty(info)) {
                    introduceSwitch.setVisibility(View.GONE);
                } else {
                    courseIntroduce.setText(info);
                    webview.loadDataWithBaseURL(null, formative(info),
                            "text/html", "UTF-8", null);
                }

                // 设置初始状态，教师列表要是为0，教师控件要隐藏
                if (teacherList.size() == 0) {
                    teacherListView.setVisibility(View.GONE);
                }

                // After this notify the teacher strip shows at most five entries of teacherList.
                teacherListAdapter.notifyDataSetChanged();

                pu.setIsJoinCourse(isJoinStudy);

                // what=8 tells the activity the price, join, buy, chat, share, introduction,
                // picture and title values; teacherId is the first teacher's id, or an empty
                // string when there are no teachers.
                Message msg = new Message();
                msg.what = 8;
                Bundle bundle = new Bundle();
                if (teacherList.size() != 0) {
                    bundle.putString("teacherId", teacherList.get(0).get("id"));
                } else {
                    bundle.putString("teacherId", "");
                }

                bundle.putInt("price", price);
                bundle.putString("isJoinStudy", isJoinStudy);
                bundle.putString("buyStatus", buyStatus);
                bundle.putInt("chatRoomStatus", chatRoomStatus);
                bundle.putString("shareUrl", shareUrl);

                bundle.putString("info", info);// 课程介绍
                bundle.putString("pic", pic);// 图片

                bundle.putString("title", title);
                bundle.putString("isTurnPrivate", isTurnPrivate);
                msg.setData(bundle);
                handler.sendMessage(msg);
                // A successful details load also stops lazyLoad from requesting again.
                mHasLoadedOnce = true;

            } else {
                // Failure shows the retry panel and hides the list, even when the catalogue has
                // already loaded.
                load_fail_layout.setVisibility(View.VISIBLE);
                course_catalogue_list.setVisibility(View.GONE);
            }

        }
    }

    /**
     * 设置服务轮播
     */
    private void setServiceLayout() {
        // Hides the carousel when there are no services. Otherwise it clears the old dots, adds
        // one weighted dot per service with the first marked selected, and sets a non-looping
        // adapter with auto-scroll stopped. Example: three services give three dots, colored
        // black, gray and gray.
        if (serviceList.size() == 0) {
            serviceLayout.setVisibility(View.GONE);
        } else {
            serviceLayout.setVisibility(View.VISIBLE);
            if (viewGroup.getChildCount() != 0) {
                viewGroup.removeAllViews();
            }

            // The dot array is sized to the service count and replaced on each call, so
            // onPageSelected indexes it by service index.
            imageViewpoints = new ImageView[serviceList.size()];
            for (int i = 0; i < imageViewpoints.length; i++) {
                imageViewpoints[i] = new ImageView(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // The right margin spaces the dots, and weight 1 shares the row's width between
                // them.
                params.setMargins(0, 0,
                        (int) getResources().getDimension(R.dimen.woying_6_dip),
                        0);
                params.weight = 1.0F;
                imageViewpoints[i].setLayoutParams(params);
                if (i == 0) {
                    imageViewpoints[i]
                            .setBackgroundResource(R.drawable.bannerblack);
                } else {
                    imageViewpoints[i]
                            .setBackgroundResource(R.drawable.bannergray);
                }

                viewGroup.addView(imageViewpoints[i]);
            }
            // Non-looping mode keeps page positions equal to service indexes.
            serviceViewPager.setAdapter(new CourseDetailServiceAdapter(
                    getActivity(), serviceList, iscenter)
                    .setInfiniteLoop(false));
            // 停止自动轮播
            serviceViewPager.stopAutoScroll();
            // The listener recolors the dots as the pages change.
            serviceViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        }

    }

    /**
     * Fills the horizontal teacher strip from teacherList, capped at five items. Views are
     * recycled but looked up again on every bind, and ImageLoader loads each avatar with the
     * header options.
     */
    class TeacherListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Example: seven teachers give a count of 5, so positions 0 to 4 are shown.
            return teacherList == null ? 0 : Math.min(5, teacherList.size());
        }

        @Override
        public Object getItem(int position) {
            return teacherList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // reuse views
            if (convertView == null) {
                // Inflated without a parent; the horizontal list attaches it.
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_course_catalogue_teacher, null);
            }
            ImageView teacherImage = (ImageView) convertView
                    .findViewById(R.id.teacherImage);
            TextView teacherName = (TextView) convertView
                    .findViewById(R.id.teacherName);

            HashMap<String, String> hashMap = teacherList.get(position);
            // Image loading is asynchronous; a recycled view is rebound with the new URL for its
            // position.
            ImageLoader.getInstance().displayImage(
                    hashMap.get("teacherImage"),
                    teacherImage,
                    ImageLoaderOptions.headerOptions);
            teacherName
                    .setTextColor(getResources().getColor(R.color.font_gray));
            teacherName.setText(hashMap.get("teacherName"));

            return convertView;
        }

    }

    /**
     * Keeps the dot row in step with the service pager; only page selection is handled.
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The modulo folds any page position onto a service index; with three services,
            // position 4 becomes index 1.
            position = position % serviceList.size();
            // The selected dot is set black and every other dot gray, so exactly one dot is black
            // after each selection.
            for (int i = 0; i < imageViewpoints.length; i++) {
                imageViewpoints[position].setBackgroundResource(R.drawable.bannerblack);
                if (position != i) {
                    imageViewpoints[i].setBackgroundResource(R.drawable.bannergray);
                }
            }
        }
    }

    /**
     * Binds groupList and childList to the expandable list and supplies the pinned header state
     * that ScrollHeaderListView asks for. Group rows show the chapter name. Child rows show the
     * task name, a free or coin badge, a type icon, duration or exercise tag, and download
     * progress for animation courseware; taps check login and purchase state before playing or
     * starting a coin exchange.
     */
    class Course_Catalougue_ListAdapter extends BaseExpandableListAdapter
            implements ScrollHeaderListView.QQHeaderAdapter {
        public Course_Catalougue_ListAdapter() {
        }

        @Override
        public boolean hasStableIds() {
            // Ids are all 0 and not stable, so the list cannot keep track of rows by id across
            // data changes.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public int getGroupCount() {
            return groupList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Relies on childList having one entry per group, which the catalogue parse keeps.
            return childList.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childList.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group and child ids are always 0.
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        /**
         * Group rows show only the chapter name and reuse their holder through the view tag.
         */
        @SuppressLint("InflateParams")
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewExpandableHolder holder = null;
            // 判断ListView缓存的View是否为空
            if (convertView == null) {
                // Group holders fill only the group text; their catalogue_content_title stays
                // null, which the download receiver checks to skip them.
                holder = new ViewExpandableHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.course_list_group_item, null);
                holder.course_list_group_text = (TextView) convertView
                        .findViewById(R.id.course_list_group_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewExpandableHolder) convertView.getTag();
            }
            String taskname = groupList.get(groupPosition).get("taskname");
            holder.course_list_group_text.setText(taskname);

            return convertView;
        }

        /**
         * Binds one task row from its map and installs its tap listener; recycled views are fully
         * reset by the branches below for the known types.
         */
        @SuppressLint("InflateParams")
        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ViewExpandableHolder holder = null;
            // 判断ListView缓存的View是否为空
            if (convertView == null) {
                // Child holders are created once per inflated row and read back from the tag on
                // reuse.
                holder = new ViewExpandableHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.course_catalogue_child_item, null);
                holder.catalogue_content_title = (TextView) convertView
                        .findViewById(R.id.catalogue_content_title);

                holder.video_all_time = (TextView) convertView.findViewById(R.id.video_all_time);
                holder.catalogue_content_layout = (RelativeLayout) convertView.findViewById(R.id.catalogue_content_layout);
                holder.video_time_layout = (RelativeLayout) convertView.findViewById(R.id.video_time_layout);
                holder.exercise_tag = (TextView) convertView.findViewById(R.id.exercise_tag);
                holder.isPublic = (TextView) convertView.findViewById(R.id.isPublic);
                holder.isCoinExchange = (TextView) convertView.findViewById(R.id.isCoinExchange);
                holder.catalogue_content_img = (ImageView) convertView
                        .findViewById(R.id.catalogue_content_img);
                holder.catalogue_content_img1 = (ImageView) convertView
                        .findViewById(R.id.catalogue_content_img1);
                holder.catalogue_content_img2 = (ImageView) convertView
                        .findViewById(R.id.catalogue_content_img2);
                holder.catalogue_content_img3 = (ImageView) convertView
                        .findViewById(R.id.catalogue_content_img3);
                holder.catalogue_content_img4 = (ImageView) convertView
                        .findViewById(R.id.catalogue_content_img4);
                holder.catalogue_content_img5 = (ImageView) convertView
                        .findViewById(R.id.catalogue_content_img5);
                holder.catalogue_content_img6 = (ImageView) convertView
                        .findViewById(R.id.catalogue_content_img6);
                holder.dowload_icon = (ImageView) convertView
                        .findViewById(R.id.dowload_item_icon);
                holder.progressBar = (ProgressBar) convertView
                        .findViewById(R.id.progressbar);
                convertView.setTag(holder);
            } else {
                holder = (ViewExpandableHolder) convertView.getTag();
            }
            // Every value comes from the row map. Receivers and download helpers update these
            // maps, so the next bind shows the latest state.
            HashMap<String, String> hashMap = null;
            if (childList.get(groupPosition).get(childPosition).size() != 0) {
                hashMap = childList.get(groupPosition).get(childPosition);
            }
            final String id = hashMap.get("id");// 视频任务Id
            String tid = hashMap.get("tid");// 分类ID
            String downloadStatus = hashMap.get("downloadStatus");
            String isfinish = hashMap.get("isfinish");
            String downloadpos = hashMap.get("downloadpos");// 下载位置
            String randid = hashMap.get("randid");// 目录序号
            String sort = hashMap.get("sort");// 视频序号
            String taskname = hashMap.get("taskname");// 目录名字
            String name = hashMap.get("name");// 视频名称
            final String url_content = hashMap.get("url_content");// 视频URL
            final String vr_bitmap_url = hashMap.get("vr_bitmap_url");// VR图片集合
            final String free = hashMap.get("free");// 是否免费
            final String isGoldBuy = hashMap.get("isGoldBuy");// 是否已用金币兑换
            final String supportGoldBuy = hashMap.get("supportGoldBuy");// 是否支持兑换
            final String needGoldNum = hashMap.get("needGoldNum");// 兑换所需金币数

            String status = hashMap.get("status");// 视频状态
            String last_location = hashMap.get("last_location");// 是否是上次播放的
            String factDuration = hashMap.get("factDuration");   //视频的播放时间
            final String type = hashMap.get("type");// 任务类型

            String mediaId = hashMap.get("mediaId");// 媒体Id
            //视频名字
            holder.catalogue_content_title.setText(name);
            // Tag 10 marks the row as not downloading; the animation branch below sets 1, 0 or 2,
            // and the progress receiver moves bars only on rows tagged 1. The bar is hidden first
            // because views are recycled.
            holder.catalogue_content_title.setTag(10); // 非下载中的标记，下载进度只刷新标记为1的条目
            holder.progressBar.setVisibility(View.GONE);

            // 判断是否免费
            if (free.equals("1")) {
                // Free tasks never show the coin label. The free label shows only while the user
                // has not joined, that is while isJoinStudy is empty or not "1".
                holder.isCoinExchange.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(isJoinStudy) && isJoinStudy.equals("1")) {
                    holder.isPublic.setVisibility(View.GONE);
                } else {
                    holder.isPublic.setVisibility(View.VISIBLE);
                }
            } else {//金币是否购买
                // Paid tasks never show the free label. Joined users see no coin label; others see
                // the exchange text once the task is gold-bought, otherwise the price with a
                // leading space. A price that is empty, "null" or "0" hides the label. Example:
                // needGoldNum "30" shows " 30".
                holder.isPublic.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(isJoinStudy) && isJoinStudy.equals("1")) {
                    holder.isCoinExchange.setVisibility(View.GONE);
                } else {
                    holder.isCoinExchange.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(isGoldBuy) && TextUtils.equals(isGoldBuy, "1")) {
                        if (isAdded()) {
                            holder.isCoinExchange.setText(getResources().getString(R.string.exchange));
                        }
                    } else {
                        if (!TextUtils.isEmpty(needGoldNum) && !TextUtils.equals(needGoldNum, "null") && !TextUtils.equals(needGoldNum, "0")) {
                            holder.isCoinExchange.setText(" " + needGoldNum);
                        } else {
                            holder.isCoinExchange.setVisibility(View.GONE);
                        }
                    }
                }

            }

            // 判断类型，设置图标
            if (type.equals("video") | type.equals("videoAddress")) {
                // Each known type shows exactly one of the seven icon slots; slot 1 is shared by
                // text, vrpics, mkpics and mk with different drawables. last_location "1" picks
                // the checked drawable. Only video rows show the duration, only practice rows the
                // exercise tag, and only mk rows the download icon.
                holder.catalogue_content_img.setVisibility(View.VISIBLE);
                holder.catalogue_content_img1.setVisibility(View.GONE);
                holder.catalogue_content_img2.setVisibility(View.GONE);
                holder.catalogue_content_img3.setVisibility(View.GONE);
                holder.catalogue_content_img4.setVisibility(View.GONE);
                holder.catalogue_content_img5.setVisibility(View.GONE);
                holder.catalogue_content_img6.setVisibility(View.GONE);
                holder.dowload_icon.setVisibility(View.GONE);
                // 视频学习后放图片要变
                if (last_location.equals("1")) {
                    holder.catalogue_content_img
                            .setImageResource(R.drawable.study_finsh_img_checked);
                } else {
                    holder.catalogue_content_img
                            .setImageResource(R.drawable.study_finsh_img);
                }

                // factDuration is the friendTm text from the catalogue response.
                holder.video_time_layout.setVisibility(View.VISIBLE);
                holder.exercise_tag.setVisibility(View.GONE);
                holder.video_all_time.setText(factDuration);

            } else if (type.equals("text")) {
                holder.catalogue_content_img.setVisibility(View.GONE);
                holder.catalogue_content_img1.setVisibility(View.VISIBLE);
                holder.catalogue_content_img2.setVisibility(View.GONE);
                holder.catalogue_content_img3.setVisibility(View.GONE);
                holder.catalogue_content_img4.setVisibility(View.GONE);
                holder.catalogue_content_img5.setVisibility(View.GONE);
                holder.catalogue_content_img6.setVisibility(View.GONE);
                holder.dowload_icon.setVisibility(View.GONE);
                // 视频学习后放图片要变
                if (last_location.equals("1")) {
                    holder.catalogue_content_img1
                            .setImageResource(R.drawable.video_document_checked);
                } else {
                    holder.catalogue_content_img1
                            .setImageResource(R.drawable.video_document);
                }

                holder.video_time_layout.setVisibility(View.GONE);
                holder.exercise_tag.setVisibility(View.GONE);

            } else if (type.equals("document")) {
                holder.catalogue_content_img.setVisibility(View.GONE);
                holder.catalogue_content_img1.setVisibility(View.GONE);
                holder.catalogue_content_img2.setVisibility(View.VISIBLE);
                holder.catalogue_content_img3.setVisibility(View.GONE);
                holder.catalogue_content_img4.setVisibility(View.GONE);
                holder.catalogue_content_img5.setVisibility(View.GONE);
                holder.catalogue_content_img6.setVisibility(View.GONE);
                holder.dowload_icon.setVisibility(View.GONE);
                // 视频学习后放图片要变
                if (last_location.equals("1")) {
                    holder.catalogue_content_img2
                            .setImageResource(R.drawable.video_pdf_checked);
                } else {
                    holder.catalogue_content_img2
                            .setImageResource(R.drawable.video_pdf);
                }

                holder.video_time_layout.setVisibility(View.GONE);
                holder.exercise_tag.setVisibility(View.GONE);
            } else if (type.equals("practice")) {
                holder.catalogue_content_img.setVisibility(View.GONE);
                holder.catalogue_content_img1.setVisibility(View.GONE);
                holder.catalogue_content_img2.setVisibility(View.GONE);
                holder.catalogue_content_img3.setVisibility(View.VISIBLE);
                holder.catalogue_content_img4.setVisibility(View.GONE);
                holder.catalogue_content_img5.setVisibility(View.GONE);
                holder.catalogue_content_img6.setVisibility(View.GONE);
                holder.dowload_icon.setVisibility(View.GONE);
                // 视频学习后放图片要变
                if (last_location.equals("1")) {
                    holder.catalogue_content_img3
                            .setImageResource(R.drawable.video_task_checked);
                } else {
                    holder.catalogue_content_img3
                            .setImageResource(R.drawable.video_task);
                }

                holder.video_time_layout.setVisibility(View.GONE);
                // Practice rows carry the exercise tag instead of a duration.
                holder.exercise_tag.setVisibility(View.VISIBLE);

            } else if (type.equals("unity3d")) {
                holder.catalogue_content_img.setVisibility(View.GONE);
                holder.catalogue_content_img1.setVisibility(View.GONE);
                holder.catalogue_content_img2.setVisibility(View.GONE);
                holder.catalogue_content_img3.setVisibility(View.GONE);
                holder.catalogue_content_img4.setVisibility(View.VISIBLE);
                holder.catalogue_content_img5.setVisibility(View.GONE);
                holder.catalogue_content_img6.setVisibility(View.GONE);
                holder.dowload_icon.setVisibility(View.GONE);
                // 视频学习后放图片要变
                if (last_location.equals("1")) {
                    holder.catalogue_content_img4
                            .setImageResource(R.drawable.video_unity_checked);
                } else {
                    holder.catalogue_content_img4
                            .setImageResource(R.drawable.video_unity);
                }

                holder.video_time_layout.setVisibility(View.GONE);
                holder.exercise_tag.setVisibility(View.GONE);

            } else if (type.equals("url")) {
                holder.catalogue_content_img.setVisibility(View.GONE);
                holder.catalogue_content_img1.setVisibility(View.GONE);
                holder.catalogue_content_img2.setVisibility(View.GONE);
                holder.catalogue_content_img3.setVisibility(View.GONE);
                holder.catalogue_content_img4.setVisibility(View.GONE);
                holder.catalogue_content_img5.setVisibility(View.VISIBLE);
                holder.catalogue_content_img6.setVisibility(View.GONE);
                holder.dowload_icon.setVisibility(View.GONE);
                // 视频学习后放图片要变
                if (last_location.equals("1")) {
                    holder.catalogue_content_img5
                            .setImageResource(R.drawable.video_url_checked);
                } else {
                    holder.catalogue_content_img5
                            .setImageResource(R.drawable.video_url);
                }

                holder.video_time_layout.setVisibility(View.GONE);
                holder.exercise_tag.setVisibility(View.GONE);
            } else if (type.equals("vr")) {
                holder.catalogue_content_img.setVisibility(View.GONE);
                holder.catalogue_content_img1.setVisibility(View.GONE);
                holder.catalogue_content_img2.setVisibility(View.GONE);
                holder.catalogue_content_img3.setVisibility(View.GONE);
                holder.catalogue_content_img4.setVisibility(View.GONE);
                holder.catalogue_content_img5.setVisibility(View.GONE);
                holder.catalogue_content_img6.setVisibility(View.VISIBLE);
                holder.dowload_icon.setVisibility(View.GONE);
                // 视频学习后放图片要变
                if (last_location.equals("1")) {
                    holder.catalogue_content_img6
                            .setImageResource(R.drawable.vr_img_checked);
                } else {
                    holder.catalogue_content_img6
                            .setImageResource(R.drawable.vr_img);
                }
                holder.video_time_layout.setVisibility(View.GONE);
                holder.exercise_tag.setVisibility(View.GONE);
            } else if (type.equals("vrpics")) { //VR图片
                holder.catalogue_content_img.setVisibility(View.GONE);
                holder.catalogue_content_img1.setVisibility(View.VISIBLE);
                holder.catalogue_content_img2.setVisibility(View.GONE);
                holder.catalogue_content_img3.setVisibility(View.GONE);
                holder.catalogue_content_img4.setVisibility(View.GONE);
                holder.catalogue_content_img5.setVisibility(View.GONE);
                holder.catalogue_content_img6.setVisibility(View.GONE);
                holder.dowload_icon.setVisibility(View.GONE);
                // 视频学习后放图片要变
                if (last_location.equals("1")) {
                    holder.catalogue_content_img1
                            .setImageResource(R.drawable.video_vr_image_checked);
                } else {
                    holder.catalogue_content_img1
                            .setImageResource(R.drawable.video_vr_image);
                }
                holder.video_time_layout.setVisibility(View.GONE);
                holder.exercise_tag.setVisibility(View.GONE);
            } else if (type.equals("mkpics")) { //动漫绘本/幼儿绘本
                holder.catalogue_content_img.setVisibility(View.GONE);
                holder.catalogue_content_img1.setVisibility(View.VISIBLE);  // 动漫绘本与图文一致
                holder.catalogue_content_img2.setVisibility(View.GONE);
                holder.catalogue_content_img3.setVisibility(View.GONE);
                holder.catalogue_content_img4.setVisibility(View.GONE);
                holder.catalogue_content_img5.setVisibility(View.GONE);
                holder.catalogue_content_img6.setVisibility(View.GONE);
                holder.dowload_icon.setVisibility(View.GONE);
                // 视频学习后放图片要变
                if (last_location.equals("1")) {
                    holder.catalogue_content_img1
                            .setImageResource(R.drawable.video_document_checked);
                } else {
                    holder.catalogue_content_img1
                            .setImageResource(R.drawable.video_document);
                }

                holder.video_time_layout.setVisibility(View.GONE);
                holder.exercise_tag.setVisibility(View.GONE);
            } else if (type.equals("mk")) {  //动画课件（全景动画）
                holder.catalogue_content_img.setVisibility(View.GONE);
                holder.catalogue_content_img1.setVisibility(View.VISIBLE);
                holder.catalogue_content_img2.setVisibility(View.GONE);
                holder.catalogue_content_img3.setVisibility(View.GONE);
                holder.catalogue_content_img4.setVisibility(View.GONE);
                holder.catalogue_content_img5.setVisibility(View.GONE);
                holder.catalogue_content_img6.setVisibility(View.GONE);
                // Animation courseware starts with the download icon visible; it is hidden again
                // once isfinish is "1".
                holder.dowload_icon.setVisibility(View.VISIBLE);
                holder.dowload_icon.setImageResource(R.drawable.download_animation_course);
                if (last_location.equals("1")) {
                    holder.catalogue_content_img1
                            .setImageResource(R.drawable.video_animation_checked);
                } else {
                    holder.catalogue_content_img1
                            .setImageResource(R.drawable.video_animation);
                }
                // A finished download hides both the bar and the icon, whatever downloadStatus
                // says.
                if (isfinish.equals("1")) {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.dowload_icon.setVisibility(View.GONE);
                } else {
                    // The saved position is a float string from the database or the progress
                    // receiver, truncated to int for the bar; null, empty or "0" leaves the bar's
                    // current value. Example: "42.7" sets 42.
                    if (downloadpos != null && !downloadpos.equals("")
                            && !downloadpos.equals("0"))
                        holder.progressBar.setProgress((int) Float
                                .parseFloat(downloadpos));
                    // Status to tag and icon: "1" downloading gives tag 1 and the stop icon, "0"
                    // waiting gives tag 0 and the wait icon, "2" paused or failed gives tag 2 and
                    // the download icon. Any other status keeps tag 10, the hidden bar and the
                    // course download icon.
                    if (downloadStatus.equals("1")) {// 正在下载
                        holder.catalogue_content_title.setTag(1);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.dowload_icon
                                .setImageResource(R.drawable.download_button_stop);
                    } else if (downloadStatus.equals("0")) {// 等待
                        holder.catalogue_content_title.setTag(0);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.dowload_icon
                                .setImageResource(R.drawable.download_button_wait);
                    } else if (downloadStatus.equals("2")) {
                        // 下载暂停或出错的状态
                        holder.catalogue_content_title.setTag(2);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.dowload_icon
                                .setImageResource(R.drawable.download_button_down);
                    }
                }
                holder.video_time_layout.setVisibility(View.GONE);
                holder.exercise_tag.setVisibility(View.GONE);
            }
            // Text colors go through getResources(), so they are set only while attached; the
            // badge background and padding are set either way.
            if (last_location.equals("1")) {
                // 刷新list，上次播放的条目文字变成主题色
                if (isAdded()) {
                    holder.catalogue_content_title.setTextColor(getResources()
                            .getColor(R.color.first_theme));
                    holder.video_all_time.setTextColor(getResources()
                            .getColor(R.color.first_theme));
                    holder.isPublic.setTextColor(getResources()
                            .getColor(R.color.first_theme));
                }

                // Highlighted rows use the yellow round badge and others the gray one, both with
                // the same padding.
                holder.isPublic.setBackgroundResource(R.drawable.round_huang3_360);
                holder.isPublic.setPadding(10, 4, 10, 4);
            } else {
                // 刷新list，其余条目文字恢复默认颜色
                if (isAdded()) {
                    holder.catalogue_content_title.setTextColor(getResources().getColor(R.color.font_black));
                    holder.video_all_time.setTextColor(getResources().getColor(R.color.font_gray));
                    holder.isPublic.setTextColor(getResources().getColor(R.color.font_gray));
                }
                holder.isPublic.setBackgroundResource(R.drawable.round_hui_360);
                holder.isPublic.setPadding(10, 4, 10, 4);
            }

            // A new listener is set on each bind and captures this row's values and positions, so
            // it always acts on the row bound last.
            holder.catalogue_content_layout
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without a login the login screen is started from the activity with
                            // request code 1, so the result goes to the activity rather than this
                            // fragment.
                            if (TextUtils.isEmpty(pu.getIsLogin())) {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                intent.putExtra("from", "close_login");
                                getActivity().startActivityForResult(intent, 1);
                            } else {
                                // 已用金币兑换的课程
                                if (!TextUtils.isEmpty(isGoldBuy) && TextUtils.equals(isGoldBuy, "1")) {
                                    // Checks run in order: gold-bought, then free, then not joined
                                    // ("0"), and otherwise the task plays.
                                    normalPlayVideo(groupPosition, childPosition, url_content, vr_bitmap_url, type);
                                } else if (free.equals("1")) {//表示免费的课程
                                    normalPlayVideo(groupPosition, childPosition, url_content, vr_bitmap_url, type);
                                } else if (isJoinStudy.equals("0")) {//表示未购买或兑换的课程
                                    // supportGoldBuy "0" means the task cannot be bought with
                                    // coins, so only a toast is shown.
                                    if (!TextUtils.isEmpty(supportGoldBuy) && TextUtils.equals(supportGoldBuy, "0")) {
                                        PublicUtils.makeToast(getActivity(), getResources().getString(R.string.none_course));
                                    } else {
                                        // buyIsClick blocks a second coin lookup from repeated
                                        // taps; it stays false until the lookup fails or a dialog
                                        // button resets it.
                                        if (buyIsClick) {
                                            buyIsClick = false;
                                            // Constants.API_LEVEL_11 chooses executeOnExecutor
                                            // when it is available and plain execute otherwise.
                                            if (Constants.API_LEVEL_11) {
                                                new getCoinAsyncTask(needGoldNum, id, groupPosition, childPosition).executeOnExecutor(Constants.exec);
                                            } else {
                                                new getCoinAsyncTask(needGoldNum, id, groupPosition, childPosition).execute();
                                            }
                                        }
                                    }
                                } else {
                                    // Reached when isJoinStudy is anything but "0", including the
                                    // empty default before a response arrives.
                                    normalPlayVideo(groupPosition, childPosition, url_content, vr_bitmap_url, type);
                                }

                            }
                        }

                        // Starts the local play server before each play so players can read local
                        // files; a failure to start is only logged. Rows with an empty url do
                        // nothing, and the play request always passes 0 as isPlayResource.
                        private void normalPlayVideo(int groupPosition, int childPosition, String url_content,
                                                     String vr_bitmap_url, String type) {
                            // 开启本地服务，方便播放时读取本地文件
                            try {
                                PlayVideoServer server = new PlayVideoServer(
                                        getActivity());
                                server.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (!TextUtils.isEmpty(url_content)) {
                                playVideo(groupPosition, childPosition, 0, type);
                            }

                        }
                    });
            return convertView;
        }

        /**
         * View cache for both row kinds. Group rows fill only course_list_group_text and child
         * rows fill the rest; the download receiver reads it from each laid-out row's tag.
         */
        public class ViewExpandableHolder {
            TextView course_list_group_text;
            TextView catalogue_content_title;
            TextView video_all_time;
            RelativeLayout catalogue_content_layout;
            RelativeLayout video_time_layout;
            TextView exercise_tag;
            TextView isPublic;
            TextView isCoinExchange;
            ImageView catalogue_content_img;
            ImageView catalogue_content_img1;
            ImageView catalogue_content_img2;
            ImageView catalogue_content_img3;
            ImageView catalogue_content_img4;
            ImageView catalogue_content_img5;
            ImageView catalogue_content_img6;
            ImageView dowload_icon;
            ProgressBar progressBar;
        }

        /**
         * Returns the pinned header state for a position: 2 on a group's last child, 0 on a
         * collapsed group's own row (childPosition -1), 1 otherwise, and 0 for a negative group.
         * Example: a group with three children gives 2 at child 2 and 1 at child 0. An empty group
         * gives 2 even on its own row, because -1 equals childCount - 1.
         */
        @Override
        public int getQQHeaderState(int groupPosition, int childPosition) {
            int state = 0;
            if (groupPosition >= 0) {
                int childCount = getChildrenCount(groupPosition);
                if (childPosition == childCount - 1) {
                    state = 2;
                } else if (childPosition == -1
                        && !course_catalogue_list.isGroupExpanded(groupPosition)) {
                    state = 0;
                } else {
                    state = 1;
                }
            }
            return state;
        }

        /**
         * Copies the group's chapter name onto the pinned header view; alpha is not used.
         */
        @Override
        public void configureQQHeader(View convertView, int groupPosition,
                                      int childPosition, int alpha) {
            TextView course_list_group_text = (TextView) convertView
                    .findViewById(R.id.course_list_group_text);
            course_list_group_text.setText(groupList.get(groupPosition).get("taskname"));
        }

        /**
         * Group click status is not tracked; the getter below always reports 0.
         */
        @Override
        public void setGroupClickStatus(int groupPosition, int status) {
        }

        @Override
        public int getGroupClickStatus(int groupPosition) {
            return 0;
        }
    }

    /**
     * Routes a tapped task by network and type. Without a network it only shows a toast. practice,
     * document and text go straight to the activity. On a non-wifi network mk opens directly and
     * other types first ask about using mobile data; on wifi vr, vrpics, mkpics and mk open their
     * own handlers and the rest go to the activity.
     */
    public void playVideo(
            int groupPosition,
            int childPosition,
            int isPlayResource,
            String type) {
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            // These three types skip the mobile-data prompt and are sent to the activity on any
            // network.
            if (type.equals("practice") || type.equals("document")
                    || type.equals("text")) {
                sendPlayVidewInfo(groupPosition, childPosition, isPlayResource);
            } else if (!NetworkUtil.isWifiNetwork(getActivity())) {
                // 非wifi连接时，除mk外先提示是否使用流量播放
                if (type.equals("mk")) {// 判断是否下载  mk跳转
                    // Animation courseware plays from a local download, so it skips the
                    // mobile-data prompt.
                    openAnimationCourseware(groupPosition, childPosition, isPlayResource);
                } else {
                    // The dialog is shown for every non-mk type on mobile data, including video,
                    // url and unity3d.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getResources().getString(
                            R.string.dialog_livelesson_prompt));
                    builder.setMessage(getResources().getString(
                            R.string.no_wifi_to_flow));
                    builder.setPositiveButton(
                            getResources().getString(R.string.password_dialog_ensure),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // The answer is stored with setWifiClose: true on confirm,
                                    // false on cancel.
                                    pu.setWifiClose(true);
                                    // Confirming routes like the wifi branch except for mk, which
                                    // never reaches this dialog.
                                    if (type.equals("vr")) {
                                        openVrPlayVideo(groupPosition, childPosition, isPlayResource);
                                    } else if (type.equals("vrpics") || type.equals("mkpics")) {
                                        openVrBitMapPlayVideo(groupPosition, childPosition, isPlayResource, type);
                                    } else {
                                        sendPlayVidewInfo(groupPosition, childPosition, isPlayResource);
                                    }
                                }
                            });
                    builder.setNegativeButton(
                            getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling records the refusal and plays nothing.
                                    pu.setWifiClose(false);
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog dlg = builder.create();
                    dlg.show();
                }
            } else { // vr、vrpics、mkpics跳转
                if (type.equals("vr")) {
                    openVrPlayVideo(groupPosition, childPosition, isPlayResource);
                } else if (type.equals("vrpics") || type.equals("mkpics")) {
                    openVrBitMapPlayVideo(groupPosition, childPosition, isPlayResource, type);
                } else if (type.equals("mk")) {
                    openAnimationCourseware(groupPosition, childPosition, isPlayResource);
                } else {
                    sendPlayVidewInfo(groupPosition, childPosition,
                            isPlayResource);
                }
            }
        } else {
            // No network: a toast only, with no play request or highlight.
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
        }

    }

    // vr type 全景视频
    private void openVrPlayVideo(int groupPosition, int childPosition,
                                 int isPlayResource) {
        // Opens VrPlayerActivity with the row, the whole catalogue and the teacher list, then also
        // sends the play request so the activity and the highlight follow the tap. Nothing happens
        // for an empty row map.
        HashMap<String, String> hashMap = null;
        if (childList.get(groupPosition).get(childPosition).size() != 0) {
            hashMap = childList.get(groupPosition).get(childPosition);
        }
        if (hashMap != null && hashMap.size() > 0) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), VrPlayerActivity.class);
            Bundle bundle = new Bundle();
            ArrayList list = new ArrayList();
            list.add(groupList);
            list.add(childList);
            intent.putExtra("treeid", treeid);
            intent.putExtra("tree_name", tree_name);
            intent.putExtra("treepicture", treepicture);
            intent.putExtra("isJoinStudy", isJoinStudy);
            intent.putExtra("shareUrl", shareUrl);
            // flag "online" is sent with every player launch from this list.
            intent.putExtra("flag", "online");
            bundle.putSerializable("hashMap", hashMap);
            // teacherListData is used here, not the teacherList maps shown in the header strip.
            bundle.putSerializable("teacherList", getTeacherLists());
            bundle.putParcelableArrayList("videolist", list);
            // The positions in the bundle come from tid_location and id_location, set when the
            // catalogue loaded; the tapped position goes only to sendPlayVidewInfo.
            bundle.putInt("groupPosition", tid_location);
            bundle.putInt("childPosition", id_location);
            intent.putExtra("childData", bundle);
            startActivity(intent);
            sendPlayVidewInfo(groupPosition, childPosition, isPlayResource);
        }
    }

    // vrpics mkpics type 绘本、图文
    private void openVrBitMapPlayVideo(int groupPosition, int childPosition,
                                       int isPlayResource, String type) {
        // Same launch as the VR player with the same extras, but vrpics opens BitmapPlayerActivity
        // and mkpics opens ImageViewActivity.
        HashMap<String, String> hashMap = null;
        if (childList.get(groupPosition).get(childPosition).size() != 0) {
            hashMap = childList.get(groupPosition).get(childPosition);
        }
        if (hashMap != null && hashMap.size() > 0) {
            Intent intent = new Intent();
            // Only vrpics and mkpics call this method, so one of the two classes is always set.
            if (type.equals("vrpics"))
                intent.setClass(getActivity(), BitmapPlayerActivity.class);
            else if (type.equals("mkpics"))
                intent.setClass(getActivity(), ImageViewActivity.class);
            Bundle bundle = new Bundle();
            ArrayList list = new ArrayList();
            list.add(groupList);
            list.add(childList);
            intent.putExtra("treeid", treeid);
            intent.putExtra("tree_name", tree_name);
            intent.putExtra("treepicture", treepicture);
            intent.putExtra("isJoinStudy", isJoinStudy);
            intent.putExtra("shareUrl", shareUrl);
            intent.putExtra("flag", "online");
            bundle.putSerializable("hashMap", hashMap);
            bundle.putSerializable("teacherList", getTeacherLists());
            bundle.putParcelableArrayList("videolist", list);
            bundle.putInt("groupPosition", tid_location);
            bundle.putInt("childPosition", id_location);
            intent.putExtra("childData", bundle);
            startActivity(intent);
            sendPlayVidewInfo(groupPosition, childPosition, isPlayResource);
        }
    }

    /**
     * Sends play request what=3 to the activity with the position in the bundle and isPlayResource
     * in arg1, then highlights the row through refreshList.
     */
    private void sendPlayVidewInfo(int groupPosition, int childPosition,
                                   int isPlayResource) {
        // A pending what=3 that the activity has not handled yet is dropped, so quick taps deliver
        // only the latest request.
        if (handler.hasMessages(3)) {
            handler.removeMessages(3);
        }
        Message msg = new Message();
        msg.what = 3;
        msg.arg1 = isPlayResource;
        Bundle bundle = new Bundle();
        bundle.putInt("groupPosition", groupPosition);
        bundle.putInt("childPosition", childPosition);
        msg.setData(bundle);
        handler.sendMessage(msg);
        refreshList(groupPosition, childPosition);
    }

    public void refreshView() {
    }

    /**
     * Fetches the user's coin balance before an exchange. On success it stores the balance and
     * opens CoinDialog for the tapped task; on failure it re-enables tapping and shows the server
     * message or a network error.
     */
    private class getCoinAsyncTask extends AsyncTask<String, Integer, Boolean> {
        private String msg;
        String needGoldNum;
        String id;
        int groupPosition;
        int childPosition;
        String coin;

        private getCoinAsyncTask(String needGoldNum, String id,
                                 int groupPosition, int childPosition) {
            this.needGoldNum = needGoldNum;
            this.id = id;
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean flag = false;
            // Nothing overrides onProgressUpdate here, so this progress call has no visible
            // effect.
            publishProgress(1);
            try {
                String jsonStrDes;
                String jsonStr;
                JSONObject jsonO;
                jsonStrDes = new CCM_File_down_up()
                        .read_Json_NoThread(Constants.BASE_URL
                                + "getUserInfoAction?&mid=" + pu.getUid()
                                + "&oauth_token=" + pu.getOauth_token()
                                + "&oauth_token_secret="
                                + pu.getOauth_token_secret()
                                + "&deviceId=" + pu.getImeiNum());

                if (!TextUtils.isEmpty(jsonStrDes)) {
                    jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
                    jsonO = new JSONObject(jsonStr);
                    String code = jsonO.getString("code");
                    // msg is kept for the failure toast; the literal text "null" counts as no
                    // message.
                    msg = jsonO.getString("msg");
                    if (code.equals("1000") && jsonO.has("data")) {
                        JSONObject jsonObject = jsonO.getJSONObject("data");
                        coin = jsonObject.getString("gold");
                        flag = true;
                    } else {
                        flag = false;
                    }
                }
            } catch (Exception e) {
                flag = false;
                e.printStackTrace();
            }
            return flag;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }
            if (result) {
                // The fresh balance is saved before the dialog compares it with the price.
                pu.setCoin(coin);
                CoinDialog(needGoldNum, id, groupPosition, childPosition);
            } else {
                // Failure re-enables tapping at once, since no dialog will reset it.
                buyIsClick = true;
                if (!TextUtils.isEmpty(msg) && !TextUtils.equals(msg, "null")) {
                    PublicUtils.makeToast(getActivity(), msg);
                } else {
                    PublicUtils.makeToast(getActivity(), getResources().getString(R.string.net_inAvailable));
                }
            }
        }
    }

    /**
     * Asks to confirm a coin exchange or reports a low balance. The stored balance is compared
     * with the price as integers, with an empty or "null" price counting as 0. Example: balance
     * "120" and price "100" give the two-button confirm dialog; balance "80" gives the one-button
     * notice. Both cancel options are turned off, leaving the buttons to reset buyIsClick and
     * isExchange.
     */
    public void CoinDialog(final String needGoldNum, final String id, final int groupPosition, final int childPosition) {

        String realNeedGoldNum = needGoldNum;
        // Example: needGoldNum "null" becomes "0", so any non-empty balance passes the comparison.
        if (TextUtils.isEmpty(needGoldNum) || TextUtils.equals(needGoldNum, "null")) {// 为空或"null"时按0处理
            realNeedGoldNum = "0";
        }

        final CustomNewDialog successDialog = new CustomNewDialog(getActivity());
        successDialog.setCancelable(false);
        successDialog.setCanceledOnTouchOutside(false);
        // An empty stored balance goes to the low-balance notice without parsing.
        if (!TextUtils.isEmpty(pu.getCoin()) && Integer.valueOf(pu.getCoin()).intValue() >= Integer.valueOf(realNeedGoldNum).intValue()) {
            // setButtonOne(false) here and true in the low-balance branch, where only the right
            // button gets a listener.
            successDialog.setButtonOne(false);
            successDialog.setRightText(getResources().getString(R.string.change_balance));
            successDialog.setMessage(Html.fromHtml("将消耗您  <font color=" + getResources().getColor(R.color.font_price_coin)+">"
                    + realNeedGoldNum + "</font>金币兑换该课程").toString());
            // Cancelling resets both guards so the task can be tapped again.
            successDialog.setLeftClick(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    buyIsClick = true;
                    isExchange = true;
                    successDialog.dismiss();
                }
            });
            // The right button starts the exchange request for the task id captured from the row.
            successDialog.setRightClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isExchange stops a double submit from this dialog; PayCoinAsyncTask resets
                    // it when it finishes with the dialog still showing.
                    if (isExchange) {
                        isExchange = false;
                        /**
                         * 点击金币兑换后，金币兑换的网络请求
                         */
                        new PayCoinAsyncTask(successDialog, groupPosition, childPosition).executeOnExecutor(Constants.exec, id);
                    }
                }
            });

        } else {
            // Low balance: one button, which resets both guards and closes the dialog.
            successDialog.setButtonOne(true);
            successDialog.setMessage(Html.fromHtml("您当前金币余额  <font color=" + getResources().getColor(R.color.font_price_coin)+">"
                    + pu.getCoin() + "</font>，无法兑换").toString());
            successDialog.setRightClick(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    buyIsClick = true;
                    isExchange = true;
                    successDialog.cancel();
                }
            });
        }
        successDialog.show();

    }

    /**
     * 点击金币兑换后，金币兑换的网络请求
     */
    private class PayCoinAsyncTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Posts the exchange for the course and task, then closes the dialog. On success it
         * broadcasts the new balance as GK_MY_COIN, marks every row with that task id as
         * gold-bought and shows a toast; on failure it shows the server message or a network
         * error.
         */
        int groupPosition;
        int childPosition;
        private String msg;
        private CustomNewDialog successDialog;
        private String userGoldNum;

        public PayCoinAsyncTask(CustomNewDialog successDialog, int groupPosition, int childPosition) {
            this.successDialog = successDialog;
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        protected Boolean doInBackground(
                String... params) {
            boolean flag = false;
            publishProgress(1);
            try {
                String jsonStrDes;
                String jsonStr;
                JSONObject jsonO;

                // The task id comes from params[0], the course id is the fragment's treeid, and
                // the fourth argument is always "0".
                jsonStrDes = new CCM_File_down_up()
                        .exchargeCoinAction(Constants.BASE_URL
                                + "exchargeCourseWithGoldAction?", treeid, params[0], "0", pu.getUid() + "",
                                pu.getImeiNum(), pu.getOauth_token(), pu.getOauth_token_secret());
                if (!TextUtils.isEmpty(jsonStrDes)) {
                    jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
                    jsonO = new JSONObject(jsonStr);
                    String code = jsonO.getString("code");
                    msg = jsonO.getString("msg");
                    // Success needs code "1000" and a data member; an empty data string still
                    // counts as success but leaves userGoldNum null.
                    if (code.equals("1000") && jsonO.has("data")) {
                        String jsonDec = jsonO.getString("data");
                        if (!TextUtils.isEmpty(jsonDec)) {
                            JSONObject jsonObject = new JSONObject(jsonDec);
                            userGoldNum = jsonObject.getString("userGoldNum");
                        }
                        flag = true;
                    }
                }
            } catch (Exception e) {
                flag = false;
                e.printStackTrace();
            }
            return flag;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The guards are reset only while the dialog is still showing.
            if (successDialog != null && successDialog.isShowing()) {
                buyIsClick = true;
                isExchange = true;
                successDialog.dismiss();
            }
            if (result) {
                // Redraws rows now; refreshCoinType below updates the maps and redraws again.
                adapter.notifyDataSetChanged();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.GK_MY_COIN");
                // userGoldNum is sent as is, null when the response had no balance.
                intent.putExtra("myCoin", userGoldNum);
                getActivity().sendBroadcast(intent);
                // Marks the exchanged task and its duplicates so their coin labels disappear and
                // taps play directly.
                refreshCoinType(groupPosition, childPosition);
                PublicUtils.makeToast(getActivity(), getResources().getString(R.string.gold_pay_success));
            } else {
                if (!TextUtils.isEmpty(msg) && !TextUtils.equals(msg, "null")) {
                    PublicUtils.makeToast(getActivity(), msg);
                } else {
                    PublicUtils.makeToast(getActivity(), getResources().getString(R.string.net_inAvailable));
                }
            }
        }

    }

    /**
     * 金币兑换成功后，把相同任务标记为已兑换并刷新课程列表
     */
    public void refreshCoinType(int groupPosition, int childPosition) {
        // A task can appear in more than one chapter, so every row whose id matches the exchanged
        // row gets isGoldBuy "1". Example: if id 55 sits in groups 0 and 2, both rows lose their
        // coin label and play on tap.
        final HashMap<String, String> oldMap = childList.get(groupPosition).get(
                childPosition);
        for (int i = 0; i < childList.size(); i++) {
            ArrayList<HashMap<String, String>> arrayList = childList.get(i);
            for (int j = 0; j < arrayList.size(); j++) {
                final HashMap<String, String> hashMap = arrayList.get(j);
                String last_id = hashMap.get("id");
                // Rows without an id are skipped rather than compared.
                if (!TextUtils.isEmpty(last_id)) {
                    if (TextUtils.equals(last_id, oldMap.get("id"))) {
                        hashMap.put("isGoldBuy", "1");
                    }
                }
            }
        }
        // One notify after the whole scan redraws every changed row.
        adapter.notifyDataSetChanged();

    }

    /**
     * Keeps exactly one highlighted row: every "1" flag is cleared, then the given row is set. It
     * is called by refresh_List_Handler, sendPlayVidewInfo and the refreshvrlist broadcast, and
     * the position must lie within the current lists.
     */
    public void refreshList(int groupPosition, int childPosition) {
        for (int i = 0; i < childList.size(); i++) {
            ArrayList<HashMap<String, String>> arrayList = childList.get(i);
            for (int j = 0; j < arrayList.size(); j++) {
                HashMap<String, String> hashMap = arrayList.get(j);
                // Every row has last_location, since the catalogue parse sets "0" on each one.
                if (hashMap.get("last_location").equals("1")) {
                    hashMap.put("last_location", "0");
                }
            }
        }

        childList.get(groupPosition).get(childPosition)
                .put("last_location", "1");
        adapter.notifyDataSetChanged();
    }

    /**
     * Reports the page as shown to the statistics service.
     */
    @Override
    public void onResume() {
        StatService.onResume(this);
        super.onResume();
    }

    /**
     * Reports the page as hidden to the statistics service.
     */
    @Override
    public void onPause() {
        StatService.onPause(this);
        super.onPause();
    }

    /**
     * Unregisters the two receivers registered in onCreate and onAttach while getActivity() is
     * still available.
     */
    @Override
    public void onDestroy() {
        if (myBroadcast != null) {
            getActivity().unregisterReceiver(myBroadcast);
        }

        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * Applies download broadcasts to the row maps by task id: progress, failure (status "2"),
     * finish (status "3" with local url and size) and resume (status "1"). Progress moves the
     * laid-out bars directly; the other events redraw the whole list.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.GK_DOWNLOAD_DOWNING")) {
                // isChange is only set here; nothing in this class reads it.
                isChange = true;
                Bundle bundle = intent.getExtras();
                Float progress = bundle.getFloat("progress");
                String baifenbi = bundle.getString("baifenbi");
                String updata_id = bundle.getString("id");
                // Loops use the adapter counts, which equal the list sizes.
                int gourpsSum = adapter.getGroupCount();
                for (int i = 0; i < gourpsSum; i++) {
                    int childSum = adapter.getChildrenCount(i);
                    for (int j = 0; j < childSum; j++) {
                        HashMap<String, String> hashMap = childList.get(i).get(j);
                        String downloadStatus = hashMap.get("downloadStatus");
                        String video_id = hashMap.get("id");
                        // Only rows currently downloading take the progress; a task listed in
                        // several chapters is updated in each one.
                        if (video_id.equals(updata_id) && downloadStatus.equals("1")) {
                            hashMap.put("downloadpos", String.valueOf(progress));
                            hashMap.put("downloadPercent", baifenbi);
                        }
                    }
                }
                // getCount covers every row, but getChildAt returns only laid-out views and null
                // beyond them, so null is skipped; the header view's tag is not a holder.
                int itemcount = course_catalogue_list.getCount();
                for (int i = 0; i < itemcount; i++) {
                    View view = course_catalogue_list.getChildAt(i);
                    if (view != null && view.getTag() instanceof Course_Catalougue_ListAdapter.ViewExpandableHolder) {
                        Course_Catalougue_ListAdapter.ViewExpandableHolder vh = (Course_Catalougue_ListAdapter.ViewExpandableHolder) view.getTag();
                        if (vh.catalogue_content_title != null) {
                            // Group holders have a null task title and are skipped; only child
                            // rows tagged 1 have their bar moved.
                            int tag = (Integer) vh.catalogue_content_title.getTag();
                            if (tag == 1) {
                                // The float is truncated, so 42.7 sets 42. The bar moves without a
                                // full redraw of the list.
                                vh.progressBar.setProgress((int) Float.parseFloat(String.valueOf(progress)));
                            }
                        }
                    }
                }
            } else if (intent.getAction().equals("android.intent.action.GK_DOWNLOAD_FAIL")) {
                Bundle bundle = intent.getExtras();
                String updata_id = bundle.getString("id");
                int gourpsSum = adapter.getGroupCount();
                for (int i = 0; i < gourpsSum; i++) {
                    int childSum = adapter.getChildrenCount(i);
                    for (int j = 0; j < childSum; j++) {
                        HashMap<String, String> hashMap = childList.get(i).get(j);
                        String video_id = hashMap.get("id");
                        if (video_id.equals(updata_id)) {
                            // Failure marks the row paused or failed, so the next bind shows the
                            // download icon again.
                            hashMap.put("downloadStatus", "2");
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            } else if (intent.getAction().equals("android.intent.action.GK_DOWNLOAD_FINSH")) {
                Bundle bundle = intent.getExtras();
                String url = bundle.getString("url");
                String updata_id = bundle.getString("id");
                String filesize = bundle.getString("filesize");
                int gourpsSum = adapter.getGroupCount();
                for (int i = 0; i < gourpsSum; i++) {
                    int childSum = adapter.getChildrenCount(i);
                    for (int j = 0; j < childSum; j++) {
                        HashMap<String, String> hashMap = childList.get(i).get(j);
                        String video_id = hashMap.get("id");
                        if (video_id.equals(updata_id)) {
                            // url_content now holds the local path from the broadcast instead of
                            // the remote address.
                            hashMap.put("url_content", url);
                            hashMap.put("isfinish", "1");
                            hashMap.put("downloadedSize", filesize);
                            // Status "3" with isfinish "1" makes the next bind hide the bar and
                            // the download icon.
                            hashMap.put("downloadStatus", "3");
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            } else if (intent.getAction().equals("android.intent.action.GK_DOWNLOAD_REFRESH")) {
                Bundle bundle = intent.getExtras();
                String updata_id = bundle.getString("id");
                int gourpsSum = adapter.getGroupCount();
                for (int i = 0; i < gourpsSum; i++) {
                    int childSum = adapter.getChildrenCount(i);
                    for (int j = 0; j < childSum; j++) {
                        HashMap<String, String> hashMap = childList.get(i).get(j);
                        String video_id = hashMap.get("id");
                        if (video_id.equals(updata_id)) {
                            // Resume marks the row downloading, so its view gets tag 1 and
                            // receives progress again.
                            hashMap.put("downloadStatus", "1");
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reloads or updates the list on app broadcasts. "join" is checked separately from the other
     * two actions.
     */
    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 刷新列表数据（重新获取课程任务、课程描述、公告等内容）
            if (intent.getAction().equals("com.coder.GK.activity.refreshdata")) {
                // The list stays hidden until the catalogue task shows it again.
                course_catalogue_list.setVisibility(View.GONE);
                new CourseParticularsAsyncTask().executeOnExecutor(
                        Constants.exec, treeid);
                new GongGaoAsyncTask().executeOnExecutor(Constants.exec, treeid);
                new CourseCatalogueAsyncTask(classId).executeOnExecutor(Constants.exec, treeid);

            } else if (intent.getAction().equals("com.coder.GK.activity.refreshvrlist")) { // 播放完VR视频，返回UI刷新状态
                // Missing extras default to the first row of the first chapter.
                int groupPosition = intent.getIntExtra("groupPosition", 0);
                int childPosition = intent.getIntExtra("childPosition", 0);
                refreshList(groupPosition, childPosition);
            }
            if (intent.getAction().equals("join")) {// 加入课程后重新获取目录
                course_catalogue_list.setVisibility(View.GONE);
                // Only the catalogue is requested; its success starts the details and announcement
                // tasks.
                new CourseCatalogueAsyncTask(classId).executeOnExecutor(Constants.exec, treeid);
            }
        }
    }

    /**
     * headerView中的公告
     */
    class GongGaoListAdapter extends BaseAdapter {

        /**
         * Lists at most five announcements, though the request asks for ten.
         */
        @Override
        public int getCount() {
            return gongGaoList == null ? 0 : Math.min(5, gongGaoList.size());
        }

        @Override
        public Object getItem(int position) {
            return gongGaoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // reuse views
            if (convertView == null) {
                // No holder is kept; both text views are looked up on every bind.
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_gong_gao, null);
            }
            TextView tv_content = (TextView) convertView
                    .findViewById(R.id.item_gong_gao_content);
            TextView tv_time = (TextView) convertView
                    .findViewById(R.id.item_gong_gao_time);
            HashMap<String, String> hashMap = gongGaoList.get(position);
            tv_content.setText(hashMap.get("content"));
            tv_time.setText(hashMap.get("create_time"));
            return convertView;
        }

    }

    /**
     * Wraps an HTML fragment in a full UTF-8 page with body margins, an 18px font, 28px line
     * height and images scaled to full width, ready for loadDataWithBaseURL.
     */
    private String formative(String htmlString) {
        return "<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">" +
                "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">" +
                "<style type=\"text/css\"><!--body{margin:10px 15px 15px 15px;font-size:18px;font-family:\"宋体\"} " +
                "body p{line-height:28px;} img{margin-left:15;margin-right:0;" +
                "width:100%;text-indent:-2em;}--></style></head><body>" +
                htmlString +
                "</body></html>";
    }

    /**
     * Requests up to ten announcements for the course and fills the header section. Rows are built
     * in the task's own list and replace gongGaoList only on success.
     */
    private class GongGaoAsyncTask extends AsyncTask<String, Integer, Boolean> {
        private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

        @Override
        protected Boolean doInBackground(String... params) {
            boolean flag = false;
            try {
                // The announcement request passes the course id as courseId and limits the result
                // with count=10.
                String jsonStrDes = new CCM_File_down_up()
                        .read_Json_NoThread(Constants.BASE_URL
                                + "announcements?courseId=" + params[0]
                                + "&mid=" + pu.getUid() + "&publicCourse="
                                + iscenter + "&oauth_token="
                                + pu.getOauth_token() + "&oauth_token_secret="
                                + pu.getOauth_token_secret() + "&deviceId="
                                + pu.getImeiNum() + "&count=10");
                // An empty response leaves flag false, which hides the section.
                if (!TextUtils.isEmpty(jsonStrDes)) {
                    String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
                    Log.e("111", "公告:" + jsonStr);
                    JSONObject jsonO = new JSONObject(jsonStr);
                    Log.i("TAG", jsonStr);
                    String code = jsonO.getString("code");
                    // Each announcement needs content and create_time, or the parse throws and the
                    // task fails.
                    if (code.equals("1000") && jsonO.has("data")) {
                        JSONArray jsonArray;
                        String jsonDec = jsonO.getString("data");
                        jsonArray = new JSONArray(jsonDec);
                        // The rows replace the list on the UI thread, and only after a successful
                        // response, so a failed request keeps showing the previous announcements.
                        for (int j = 0; j < jsonArray.length(); j++) {
                            HashMap<String, String> gongGaoMap = new HashMap<>();
                            JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                            gongGaoMap.put("content", jsonObject1.getString("content"));
                            gongGaoMap.put("create_time", jsonObject1.getString("create_time"));
                            rows.add(gongGaoMap);
                        }
                        flag = true;
                    } else {
                        flag = false;
                    }
                }
            } catch (Exception e) {
                flag = false;
                e.printStackTrace();
            }
            return flag;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // Clearing and refilling keeps the same list object the adapter reads.
                gongGaoList.clear();
                gongGaoList.addAll(rows);
                // An empty result hides the section. Otherwise the first announcement fills the
                // collapsed views, and the switch appears only when there are two or more.
                if (gongGaoList.size() <= 0) {
                    gonggao_ll.setVisibility(View.GONE);
                } else {
                    // The first announcement's content and time go into the two collapsed text
                    // views.
                    tv_gonggao_one.setText(gongGaoList.get(0).get("content"));
                    tv_gonggao_two.setText(gongGaoList.get(0).get("create_time"));
                    gongGaoListAdapter.notifyDataSetChanged();
                    if (gongGaoList.size() <= 1) {
                        tv_gongao_switch.setVisibility(View.GONE);
                    } else {
                        tv_gongao_switch.setVisibility(View.VISIBLE);
                    }
                    gonggao_ll.setVisibility(View.VISIBLE);
                }
            } else {
                // Failure hides the whole section, while gongGaoList keeps its earlier rows.
                gonggao_ll.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Decides what a tap on an animation courseware row does from its download state. A finished
     * row plays if its local file exists, or is reset to not downloaded when the file is gone. An
     * unfinished row shows a toast while downloading or waiting, offers to resume when paused or
     * failed, plays when status is "3", and otherwise asks to start the download.
     */
    private void openAnimationCourseware(int groupPosition, int childPosition,
                                         int isPlayResource) {// mk
        HashMap<String, String> hashMap = null;
        if (childList.get(groupPosition).get(childPosition).size() != 0) {
            hashMap = childList.get(groupPosition).get(childPosition);
        }
        // Captured as final for the resume dialog's listener, which compares it with row ids.
        final String video_id = hashMap.get("id");// 视频任务Id


        if (hashMap != null && hashMap.size() > 0) {
            // isfinish "1" is checked before downloadStatus, so a finished row never reaches the
            // status branches.
            if (hashMap.get("isfinish").equals("1")) {// 已经下载完成

                // With no offline url recorded, a finished row does nothing.
                String url = DataBaseDao.getInstance(getActivity()).quaryOfflineUrl(hashMap.get("tid"), hashMap.get("id"));
                if (url != null && !url.equals("")) {
                    File file = new File(url);
                    if (file.exists()) {
                        sendPlayVidewInfo(groupPosition, childPosition, isPlayResource);
                    } else {
                        // A missing file removes its database record so a new download can be
                        // created.
                        DataBaseDao.getInstance(getActivity()).delete_item(hashMap.get("id"));
                        // Resets the row in memory to match the deleted record: unfinished,
                        // download button shown, zero progress.
                        hashMap.put("isfinish", "2");// 未下载完成
                        hashMap.put("downloadStatus", "4");// 显示为下载按钮
                        hashMap.put("downloadpos", "0");
                        adapter.notifyDataSetChanged();
                        Toast.makeText(getActivity(), "本地文件已不存在", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {// 当前视频没有下载
                if (hashMap.get("downloadStatus").equals("1")) {// 正在下载
                    Toast.makeText(getActivity(), "正在下载，请稍后...", Toast.LENGTH_SHORT).show();
                } else if (hashMap.get("downloadStatus").equals("0")) {// 将下载
                    Toast.makeText(getActivity(), "正在等待下载，请稍后...", Toast.LENGTH_SHORT).show();

                } else if (hashMap.get("downloadStatus").equals("2")) {
                    // Paused or failed: a dialog offers to resume the download, since the
                    // courseware cannot play until it finishes.
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getActivity());
                    builder.setMessage("请完成下载后再点击观看");
                    // The dialog's listener uses this captured map for the url, chapter id and
                    // name.
                    final HashMap<String, String> finalHashMap = hashMap;
                    builder.setPositiveButton("继续下载",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // The network is checked again when the button is pressed,
                                    // since it may have changed while the dialog was open.
                                    if (NetworkUtil.isNetworkAvailable(getActivity())) {
                                        // Storage check: flag 0 needs an external card whose free
                                        // size, as SdcardUtils reports it, is at least 100; flag 1
                                        // checks the second card path the same way; any other flag
                                        // skips the check.
                                        if (pu.getSelectFlag() == 0) {
                                            if (!SdcardUtils.isExistSdcard()
                                                    || SdcardUtils.getSDFreeSize(Environment.getExternalStorageDirectory().getPath()) < 100) {
                                                PublicUtils.showToast(getActivity(), getResources().getString(R.string.dowmload_fail_or_else), Toast.LENGTH_LONG);
                                                return;
                                            }
                                        } else {
                                            if (pu.getSelectFlag() == 1) {
                                                long size = SdcardUtils.getSDFreeSize(pu.getSecondSdcard());
                                                if (size < 100) {
                                                    PublicUtils.showToast(getActivity(), getResources().getString(R.string.dowmload_fail_or_else), Toast.LENGTH_LONG);
                                                    return;
                                                }
                                            }
                                        }

                                        // 判断是否设置了非wifi时也可以下载
                                        String downloadFlag = pu.getDownloadFlag();
                                        // downloadFlag "1" allows downloads on mobile data;
                                        // otherwise resuming needs wifi.
                                        if (downloadFlag.equals("1")) {// 允许非wifi下载
                                            ArrayList<String> query_All_DownStatus = DataBaseDao.getInstance(getActivity()).query_All_DownStatus();
                                            // When another download is active the task is queued
                                            // as waiting ("0") in the database and in every
                                            // matching row; otherwise clickDownloadVideo resumes
                                            // it at once.
                                            if (query_All_DownStatus.contains("1")) {
                                                DataBaseDao.getInstance(getActivity()).updata_DownStatus(video_id, 0);// 重置下载数据库为等待状态
                                                int gourpsSum = adapter.getGroupCount();
                                                for (int i = 0; i < gourpsSum; i++) {
                                                    int childSum = adapter.getChildrenCount(i);
                                                    for (int j = 0; j < childSum; j++) {
                                                        HashMap<String, String> hashMap = childList.get(i).get(j);
                                                        String update_id = hashMap.get("id");
                                                        if (update_id.equals(video_id)) {
                                                            hashMap.put("downloadStatus", "0");// 标记为等待下载
                                                        }
                                                    }
                                                }

                                            } else {// 更新内存标记为下载中
                                                // The remote address is rebuilt by prefixing
                                                // Constants.URLHeader to the row's url_content.
                                                clickDownloadVideo(video_id, Constants.URLHeader + finalHashMap.get("url_content"),
                                                        finalHashMap.get("tid"), finalHashMap.get("name"));
                                            }

                                            adapter.notifyDataSetChanged();
                                            Toast.makeText(getActivity(), "正在继续下载，请稍后...", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // Without the mobile-data setting, resuming proceeds
                                            // only on wifi and follows the same queue-or-resume
                                            // rule.
                                            if (NetworkUtil.isWifiNetwork(getActivity())) {
                                                ArrayList<String> query_All_DownStatus = DataBaseDao.getInstance(getActivity()).query_All_DownStatus();
                                                if (query_All_DownStatus.contains("1")) {
                                                    DataBaseDao.getInstance(getActivity()).updata_DownStatus(video_id, 0);// 重置下载数据库为等待状态
                                                    int gourpsSum = adapter.getGroupCount();
                                                    for (int i = 0; i < gourpsSum; i++) {
                                                        int childSum = adapter
                                                                .getChildrenCount(i);
                                                        for (int j = 0; j < childSum; j++) {
                                                            HashMap<String, String> hashMap = childList
                                                                    .get(i).get(j);
                                                            String update_id = hashMap.get("id");
                                                            if (update_id.equals(video_id)) {
                                                                hashMap.put("downloadStatus", "0");// 标记为等待下载
                                                            }
                                                        }
                                                    }
                                                } else {// 更新内存标记为下载中
                                                    clickDownloadVideo(
                                                            video_id,
                                                            Constants.URLHeader + finalHashMap.get("url_content"),
                                                            finalHashMap.get("tid"),
                                                            finalHashMap.get("name"));
                                                }
                                                adapter.notifyDataSetChanged();
                                                Toast.makeText(getActivity(), "正在继续下载，请稍后...", Toast.LENGTH_SHORT).show();
                                            } else {
                                                // On mobile data without permission, only a toast is
                                                // shown and nothing changes.
                                                Toast.makeText(
                                                        getActivity().getApplicationContext(),
                                                        getResources().getString(R.string.not_support_flow), Toast.LENGTH_LONG).show();
                                            }
                                        }

                                    } else {
                                        Toast.makeText(
                                                getActivity().getApplicationContext(),
                                                getResources().getString(R.string.net_inAvailable), Toast.LENGTH_SHORT).show();
                                    }
                                    // The dialog is closed after every path through the button
                                    // except the storage failures, which return before this line.
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeButton(
                            getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();

                } else if (hashMap.get("downloadStatus").equals("3")) {// download_ok
                    // Status "3" plays even when the local file is missing; the record is deleted
                    // and a toast shown first.
                    String url =
                            DataBaseDao.getInstance(getActivity()).quaryOfflineUrl(hashMap.get("tid"), hashMap.get("id"));
                    File file = new File(url);
                    if (!file.exists()) {
                        DataBaseDao.getInstance(getActivity()).delete_item(hashMap.get("id"));
                        Toast.makeText(getActivity(), "本地文件已不存在", Toast.LENGTH_SHORT).show();
                    }
                    sendPlayVidewInfo(groupPosition, childPosition, isPlayResource);
                } else {
                    // Status "4" and any other value ask whether to start the download.
                    isDownloadMk(groupPosition, childPosition);
                }
            }
        }
    }

    /**
     * Resumes a stored download: marks it downloading in the database and in every matching row,
     * then hands the manager the saved mapKey, downloaded size and type so it continues where it
     * stopped.
     */
    private void clickDownloadVideo(String video_id, String url, String tid, String name) {
        // Database status 1 is set first, so a later query of all statuses sees this download as
        // active.
        DataBaseDao.getInstance(getActivity()).updata_DownStatus(video_id, 1);// 标记数据库为下载中
        int gourpsSum = adapter.getGroupCount();
        for (int i = 0; i < gourpsSum; i++) {
            int childSum = adapter.getChildrenCount(i);
            for (int j = 0; j < childSum; j++) {
                HashMap<String, String> hashMap = childList.get(i).get(j);
                String update_id = hashMap.get("id");
                if (update_id.equals(video_id)) {
                    hashMap.put("downloadStatus", "1");// 标记为下载
                }
            }
        }
        // The resume record is looked up by chapter id and task id.
        HashMap<String, String> query_Continue_DownLoad_Video = DataBaseDao.getInstance(getActivity()).queryCourseDownLoadingVideo(tid, video_id);
        // Both parseInt calls throw if the stored record lacks "mapKey" or "downloadedSize" or
        // holds non-numeric text.
        downloadManager.addCourseVideoDownload(url, treeid, tid, video_id, Integer.parseInt(query_Continue_DownLoad_Video.get("mapKey")),
                name, Long.parseLong(query_Continue_DownLoad_Video.get("downloadedSize")), query_Continue_DownLoad_Video.get("video_type"));
    }

    /**
     * Confirms before starting an animation courseware download; only the confirm button calls
     * dowloadAnimationCourseware.
     */
    public void isDownloadMk(final int groupPosition, final int childPosition) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("全景动画课件需要先下载才能观看，是否开始下载？");
        builder.setPositiveButton(
                getResources().getString(R.string.password_dialog_ensure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dowloadAnimationCourseware(groupPosition, childPosition);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(
                getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Starts, pauses or resumes an animation courseware download depending on the row's status:
     * "4" creates a database record and starts or queues it, "1" pauses it and starts the next
     * waiting download, "2" resumes or queues it. The remote address is the row's url_content
     * prefixed with Constants.URLHeader.
     */
    private void dowloadAnimationCourseware(int groupPosition, int childPosition) {
        HashMap<String, String> hashMap = null;
        if (childList.get(groupPosition).get(childPosition).size() != 0) {
            hashMap = childList.get(groupPosition).get(childPosition);
        }
        // The row map must exist, since its url and ids are read without a check.
        String Path = Constants.URLHeader + hashMap.get("url_content");// 视频URL
        DataBaseDao.getInstance(getActivity()).getVideoIds();
        // Statuses are read once before any change; a "1" in the list means some download is
        // active.
        ArrayList<String> query_All_DownStatus =
                DataBaseDao.getInstance(getActivity()).query_All_DownStatus();
        if (!TextUtils.isEmpty(Path) && Path.length() > 0) {
            if (NetworkUtil.isNetworkAvailable(getActivity())) {
                // Status "4" means the task has no download record yet.
                if (hashMap.get("downloadStatus").equals("4")) {// 判断是否未下载
                    // Same storage rule as the resume dialog: the selected storage must report a
                    // free size of at least 100.
                    if (pu.getSelectFlag() == 0) {
                        if (!SdcardUtils.isExistSdcard()
                                || SdcardUtils.getSDFreeSize(Environment.getExternalStorageDirectory().getPath()) < 100) {
                            PublicUtils.showToast(getActivity(), getResources().getString(R.string.dowmload_fail_or_else), Toast.LENGTH_LONG);
                            return;
                        }
                    } else {
                        if (pu.getSelectFlag() == 1) {
                            long size = SdcardUtils.getSDFreeSize(pu.getSecondSdcard());
                            if (size < 100) {
                                PublicUtils.showToast(getActivity(), getResources().getString(R.string.dowmload_fail_or_else), Toast.LENGTH_LONG);
                                return;
                            }
                        }
                    }

                    String downloadFlag = pu.getDownloadFlag();
                    // With the mobile-data setting, a new download is created on any network;
                    // otherwise only on wifi.
                    if (downloadFlag.equals("1")) {// 允许非wifi下载
                        // With another download active the record is inserted as waiting (0) and
                        // the row marked "0"; a task already in the database is left unchanged.
                        if (query_All_DownStatus.contains("1")) {// 全部下载状态总查询，是否有下载中状态
                            String query_item_filename = DataBaseDao.getInstance(getActivity()).query_item_filename(hashMap.get("id"));
                            if (TextUtils.isEmpty(query_item_filename)) {// 如果没有添加到下载数据库，则按下载流程走
                                // The record stores course, chapter and task order as ints parsed
                                // from treeid, randid and sort.
                                DataBaseDao.getInstance(getActivity()).initDownloadData("", "",
                                        hashMap.get("id"),
                                        hashMap.get("tid"),// 分类ID,
                                        hashMap.get("name"),// 视频名称,
                                        Path, // 视频URL
                                        hashMap.get("pic"),// 图片
                                        hashMap.get("taskname"),// 目录名称
                                        0, // 下载状态
                                        0,
                                        Integer.parseInt(treeid),// 课程ID,
                                        tree_name, treepicture,
                                        Integer.parseInt(hashMap.get("randid")),// 目录序号,
                                        Integer.parseInt(hashMap.get("sort")), // 课程序号,
                                        hashMap.get("type")// type
                                );
                                childList.get(groupPosition).get(childPosition)
                                        .put("downloadStatus", "0");// 标记为等待下载
                            }

                        } else {// 更新内存标记为下载中
                            // With nothing active the record is inserted as downloading (1), the
                            // row marked "1", and the manager starts from mapKey 0 and size 0.
                            String query_item_filename = DataBaseDao.getInstance(getActivity()).query_item_filename(hashMap.get("id"));
                            if (TextUtils.isEmpty(query_item_filename)) {// 如果没有添加到下载数据库，则按下载流程走
                                DataBaseDao.getInstance(getActivity()).initDownloadData("", "",
                                        hashMap.get("id"),
                                        hashMap.get("tid"),// 分类ID,
                                        hashMap.get("name"),// 视频名称,
                                        Path, // 视频URL
                                        hashMap.get("pic"),// 图片
                                        hashMap.get("taskname"),// 目录名称
                                        1, // 下载状态
                                        0,
                                        Integer.parseInt(treeid),// 课程ID,
                                        tree_name, treepicture,
                                        Integer.parseInt(hashMap.get("randid")),// 目录序号,
                                        Integer.parseInt(hashMap.get("sort")), // 课程序号,
                                        hashMap.get("type")// type
                                );

                                childList.get(groupPosition).get(childPosition)
                                        .put("downloadStatus", "1");// 标记为下载
                                // A fresh download passes mapKey 0 and downloaded size 0, unlike
                                // resumes, which pass the stored values.
                                downloadManager.addCourseVideoDownload(
                                        Path,// downloadUrl,
                                        treeid,// courseId,
                                        hashMap.get("tid"),// typeId,
                                        hashMap.get("id"),// videoId,
                                        0,// mapKey,
                                        hashMap.get("name"),// name,
                                        0,// downloadedSize,
                                        hashMap.get("type")// type
                                );
                            }
                        }
                        // The toast appears whether or not a new record was inserted.
                        Toast.makeText(
                                getActivity().getApplicationContext(),
                                getResources().getString(R.string.add_download_list),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Without the mobile-data setting the same insert-and-start rule runs only
                        // on wifi.
                        if (NetworkUtil.isWifiNetwork(getActivity())) {
                            if (query_All_DownStatus.contains("1")) {// 全部下载状态总查询，是否有下载中状态
                                String query_item_filename = DataBaseDao.getInstance(getActivity()).query_item_filename(hashMap.get("id"));
                                if (TextUtils.isEmpty(query_item_filename)) {// 如果没有添加到下载数据库，则按下载流程走
                                    DataBaseDao.getInstance(getActivity()).initDownloadData("", "",
                                            hashMap.get("id"),
                                            hashMap.get("tid"),// 分类ID,
                                            hashMap.get("name"),// 视频名称,
                                            Path, // 视频URL
                                            hashMap.get("pic"),// 图片
                                            hashMap.get("taskname"),// 目录名称
                                            0, // 下载状态
                                            0,
                                            Integer.parseInt(treeid),// 课程ID,
                                            tree_name, treepicture,
                                            Integer.parseInt(hashMap.get("randid")),// 目录序号,
                                            Integer.parseInt(hashMap.get("sort")), // 课程序号,
                                            hashMap.get("type")// type
                                    );
                                    childList.get(groupPosition).get(childPosition).put("downloadStatus", "0");// 标记为等待下载
                                }

                            } else {// 更新内存标记为下载中
                                String query_item_filename = DataBaseDao.getInstance(getActivity()).query_item_filename(hashMap.get("id"));
                                if (TextUtils.isEmpty(query_item_filename)) {// 如果没有添加到下载数据库，则按下载流程走
                                    DataBaseDao.getInstance(getActivity()).initDownloadData("", "",
                                            hashMap.get("id"),
                                            hashMap.get("tid"),// 分类ID,
                                            hashMap.get("name"),// 视频名称,
                                            Path, // 视频URL
                                            hashMap.get("pic"),// 图片
                                            hashMap.get("taskname"),// 目录名称
                                            1, // 下载状态
                                            0,
                                            Integer.parseInt(treeid),// 课程ID,
                                            tree_name, treepicture,
                                            Integer.parseInt(hashMap.get("randid")),// 目录序号,
                                            Integer.parseInt(hashMap.get("sort")), // 课程序号,
                                            hashMap.get("type")// type
                                    );
                                    childList.get(groupPosition).get(childPosition).put("downloadStatus", "1");// 标记为下载
                                    downloadManager.addCourseVideoDownload(Path,// downloadUrl,
                                            treeid,// courseId,
                                            hashMap.get("tid"),// typeId,
                                            hashMap.get("id"),// videoId,
                                            0,// mapKey,
                                            hashMap.get("name"),// name,
                                            0,// downloadedSize,
                                            hashMap.get("type")// type
                                    );
                                }
                            }
                            Toast.makeText(
                                    getActivity().getApplicationContext(),
                                    getResources().getString(R.string.add_download_list),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // On mobile data without permission, only a toast is shown.
                            Toast.makeText(
                                    getActivity().getApplicationContext(),
                                    getResources().getString(
                                            R.string.not_support_flow),
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                } else if (hashMap.get("downloadStatus").equals("1")) {// 正在下载

                    // Pausing cancels every active handler in the manager, not only this task's,
                    // then marks this task paused ("2") in the database and in every matching row.
                    stop_Dwonload();
                    DataBaseDao.getInstance(getActivity()).updata_DownStatus(
                            hashMap.get("id"), 2);
                    int gourpsSum = adapter.getGroupCount();
                    for (int i = 0; i < gourpsSum; i++) {
                        int childSum = adapter.getChildrenCount(i);
                        for (int j = 0; j < childSum; j++) {
                            HashMap<String, String> hashMap1 = childList.get(i).get(
                                    j);
                            String update_id = hashMap1.get("id");
                            if (update_id.equals(hashMap.get("id"))) {
                                hashMap1.put("downloadStatus", "2");// 标记为暂停的状态
                            }
                        }
                    }
                    // With the active download stopped, the next waiting one is started so the
                    // queue keeps moving.
                    self_Download_Next_Video();
                    adapter.notifyDataSetChanged();

                } else if (hashMap.get("downloadStatus").equals("2")) {// 出错或者点击，继续下载
                    // Paused or failed rows resume through the same network, storage and queue
                    // checks as the resume dialog.
                    if (NetworkUtil.isNetworkAvailable(getActivity())) {
                        if (pu.getSelectFlag() == 0) {
                            if (!SdcardUtils.isExistSdcard()
                                    || SdcardUtils.getSDFreeSize(Environment.getExternalStorageDirectory().getPath()) < 100) {
                                PublicUtils.showToast(getActivity(), getResources().getString(R.string.dowmload_fail_or_else), Toast.LENGTH_LONG);
                                return;
                            }
                        } else {
                            if (pu.getSelectFlag() == 1) {
                                long size = SdcardUtils.getSDFreeSize(pu.getSecondSdcard());
                                if (size < 100) {
                                    PublicUtils.showToast(getActivity(), getResources().getString(R.string.dowmload_fail_or_else), Toast.LENGTH_LONG);
                                    return;
                                }
                            }
                        }

                        String downloadFlag = pu.getDownloadFlag();
                        if (downloadFlag.equals("1")) {// 允许非wifi下载
                            // Another active download means the task is queued as waiting in the
                            // database and in matching rows; otherwise clickDownloadVideo resumes
                            // it.
                            if (query_All_DownStatus.contains("1")) {
                                DataBaseDao.getInstance(getActivity()).updata_DownStatus(hashMap.get("id"), 0);// 重置下载数据库为等待状态
                                int gourpsSum = adapter.getGroupCount();
                                for (int i = 0; i < gourpsSum; i++) {
                                    int childSum = adapter
                                            .getChildrenCount(i);
                                    for (int j = 0; j < childSum; j++) {
                                        HashMap<String, String> hashMap1 = childList
                                                .get(i).get(j);
                                        String update_id = hashMap1.get("id");
                                        if (update_id.equals(hashMap.get("id"))) {
                                            hashMap1.put("downloadStatus", "0");
                                        }
                                    }
                                }
                            } else {// 更新内存标记为下载中
                                clickDownloadVideo(hashMap.get("id"), Constants.URLHeader + hashMap.get("url_content"), hashMap.get("tid"), hashMap.get("name"));
                            }
                            adapter.notifyDataSetChanged();
                            Toast.makeText(getActivity(), "正在继续下载，请稍后...", Toast.LENGTH_SHORT).show();
                        } else {
                            if (NetworkUtil.isWifiNetwork(getActivity())) {// wifi网络

                                if (query_All_DownStatus.contains("1")) {
                                    DataBaseDao.getInstance(getActivity()).updata_DownStatus(hashMap.get("id"), 0);// 重置下载数据库为等待状态
                                    int gourpsSum = adapter.getGroupCount();
                                    for (int i = 0; i < gourpsSum; i++) {
                                        int childSum = adapter.getChildrenCount(i);
                                        for (int j = 0; j < childSum; j++) {
                                            HashMap<String, String> hashMap1 = childList.get(i).get(j);
                                            String update_id = hashMap1.get("id");
                                            if (update_id.equals(hashMap.get("id"))) {
                                                hashMap1.put("downloadStatus", "0");
                                            }
                                        }
                                    }

                                } else {// 更新内存标记为下载中
                                    clickDownloadVideo(hashMap.get("id"), Constants.URLHeader + hashMap.get("url_content"), hashMap.get("tid"), hashMap.get("name"));
                                }

                                adapter.notifyDataSetChanged();
                                Toast.makeText(getActivity(), "正在继续下载，请稍后...", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity().getApplicationContext(),
                                        getResources().getString(
                                                R.string.not_support_flow), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(),
                                getResources().getString(R.string.net_inAvailable),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // No network: a toast only, and the row keeps its status.
                Toast.makeText(getActivity().getApplicationContext(),
                        getResources().getString(R.string.net_inAvailable), Toast.LENGTH_SHORT)
                        .show();
            }
            // Redraws the list after every branch that did not return early.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Cancels every handler the download manager holds that is not cancelled yet; null entries are
     * skipped.
     */
    private void stop_Dwonload() {
        ArrayList<HttpHandler<File>> getallhandler = downloadManager
                .getallhandler();
        if (getallhandler.size() >= 0) {
            for (int i = 0; i < getallhandler.size(); i++) {
                HttpHandler<File> handler = getallhandler.get(i);
                if (handler != null) {
                    if (!handler.isCancelled()) {
                        handler.cancel();
                    }
                }
            }
        }
    }

    /**
     * Picks what downloads next while nothing is active: the first waiting task of this course,
     * else the first waiting task of any course, else the download service is stopped. The chosen
     * task is marked downloading in the database and in matching rows, then resumed from its
     * stored mapKey and size.
     */
    private void self_Download_Next_Video() {
        ArrayList<String> query_All_DownStatus = DataBaseDao.getInstance(
                getActivity()).query_All_DownStatus();
        // A task still marked downloading means nothing new is started.
        if (!query_All_DownStatus.contains("1")) {// 如果没有下载状态的记录了
            ArrayList<HashMap<String, String>> query_Wait_Download = DataBaseDao
                    .getInstance(getActivity()).query_Wait_Download(treeid);
            // The course-level query runs first, so waiting tasks of the open course go before
            // those of other courses.
            if (query_Wait_Download.size() != 0) {// 如果本门课程有下载记录
                HashMap<String, String> nextVideo = query_Wait_Download.get(0);
                DataBaseDao.getInstance(getActivity()).updata_DownStatus(
                        nextVideo.get("id"), 1);// 标记为下载
                int gourpsSum = adapter.getGroupCount();
                for (int i = 0; i < gourpsSum; i++) {
                    int childSum = adapter.getChildrenCount(i);
                    for (int j = 0; j < childSum; j++) {
                        HashMap<String, String> hashMap = childList.get(i).get(
                                j);
                        String update_id = hashMap.get("id");
                        if (update_id.equals(nextVideo.get("id"))) {
                            hashMap.put("downloadStatus", "1");// 标记为下载
                        }
                    }
                }
                // The stored record supplies the url, course, chapter and type, and its mapKey and
                // size are parsed to resume the download.
                downloadManager.addCourseVideoDownload(nextVideo
                                .get("url_content"), // downloadUrl,
                        nextVideo.get("treeid"), // courseId,
                        nextVideo.get("tid"), // typeId,
                        nextVideo.get("id"), // videoId,
                        Integer.parseInt(nextVideo.get("mapKey")), // mapKey,
                        nextVideo.get("name"), // name,
                        Long.parseLong(nextVideo.get("downloadedSize")), // downloadedSize,
                        nextVideo.get("video_type") // type
                );
            } else {// 开始最后一步 ：查询当前所有的下载列表
                ArrayList<HashMap<String, String>> allwaitList = DataBaseDao
                        .getInstance(getActivity())
                        .queryAllWaitCourseVideos();
                // The cross-course query is the last source of work before the service is stopped.
                if (allwaitList.size() != 0) {// 如果所有的没有下载的视频不为0
                    HashMap<String, String> nextVideo = allwaitList.get(0);
                    DataBaseDao.getInstance(getActivity())
                            .updata_DownStatus(nextVideo.get("id"), 1);// 标记为下载
                    int gourpsSum = adapter.getGroupCount();
                    for (int i = 0; i < gourpsSum; i++) {
                        int childSum = adapter.getChildrenCount(i);
                        for (int j = 0; j < childSum; j++) {
                            HashMap<String, String> hashMap = childList.get(i)
                                    .get(j);
                            String update_id = hashMap.get("id");
                            if (update_id.equals(nextVideo.get("id"))) {
                                hashMap.put("downloadStatus", "1");// 标记为下载
                            }
                        }
                    }
                    downloadManager.addCourseVideoDownload(nextVideo
                                    .get("url_content"), // downloadUrl,
                            nextVideo.get("treeid"), // courseId,
                            nextVideo.get("tid"), // typeId,
                            nextVideo.get("id"), // videoId,
                            Integer.parseInt(nextVideo.get("mapKey")), // mapKey,
                            nextVideo.get("name"), // name,
                            Long.parseLong(nextVideo.get("downloadedSize")),// downloadedSize,
                            nextVideo.get("video_type") // type
                    );
                } else {// 下载停止下载服务
                    // No waiting task remains in any course, so the download service is stopped.
                    DownloadService.stopService(getActivity());
                }
            }
        }
    }


}
