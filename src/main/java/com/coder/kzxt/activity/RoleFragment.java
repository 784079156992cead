package com.coder.kzxt.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.adapter.ComCourseAdapter;
import com.coder.kzxt.adapter.ComGridCourseAdapter;
import com.coder.kzxt.adapter.ComLiveLessonAdapter;
import com.coder.kzxt.adapter.CreateCourseRangeAdapter;
import com.coder.kzxt.adapter.ImagePagerAdapter;
import com.coder.kzxt.entity.BaseString;
import com.coder.kzxt.entity.CourseClassBean;
import com.coder.kzxt.entity.MainEntity;
import com.coder.kzxt.entity.MyCourseBean;
import com.coder.kzxt.entity.TeaCourse;
import com.coder.kzxt.entity.TeacherBean;
import com.coder.kzxt.im.LoginImAsynTask;
import com.coder.kzxt.im.UserInfoManagerNew;
import com.coder.kzxt.interfaces.ChatUnReadNumInterface;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshExpandableListView;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Cache;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.DialogUtil;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.LogWriter;
import com.coder.kzxt.utils.MyActivityManager;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.PushUtil;
import com.coder.kzxt.utils.ReleaseImageLoaderBitMap;
import com.coder.kzxt.utils.UILApplication;
import com.coder.kzxt.views.AutoScrollViewPager;
import com.coder.kzxt.views.CustomListDialog;
import com.coder.kzxt.views.MyGridView;
import com.coder.kzxt.views.MyListView;
import com.gk.women.R;
import com.jauker.widget.BadgeView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoleFragment extends BaseFragment implements MainBottomTabPagerActivity.OnMainUpdateSetCacheListener {

   private CustomListDialog customDialog;
    private static String TAG = RoleFragment.class.getSimpleName();
    private static PublicUtils pu;
    private static BadgeView badgeView;
    private BadgeView chatBadgeView;
    private ChatUnReadNumInterface chatUnReadNumInterface;
    private List<TeacherBean> teacherList;
    private static final int REQUESTCODE_CHATLIST = 2;

    JSONArray LiveArray;

    /*精品课程列表*/
    MyListView foot_list;
    MyGridView boutique_gv;
    TextView more_tx;
    ImageView type_iv;
    TextView type_text;


    /***直播**/
    TextView more_lesson, name, time, className;
    MyGridView my_livelesson;
    ImageView imageView;

    private List<BaseString> rangDataList; //范围数据类型
    private ListView rangDialogList; //范围对话框列表
    private CreateCourseRangeAdapter rangeDialogAdapter; //范围对话框适配器

    final int VIEW_TYPE = 12;
    final int TYPE_0 = 0;
    final int TYPE_1 = 1;
    final int TYPE_2 = 2;
    final int TYPE_3 = 3;
    final int TYPE_4 = 4;
    final int TYPE_5 = 5;
    final int TYPE_6 = 6;
    final int TYPE_7 = 7;
    final int TYPE_8 = 8;
    final int TYPE_9 = 9;
    final int TYPE_10 = 10;
    final int TYPE_11 = 11;

    private int page = 1;
    private int userType;
    private int totalPage;

    private boolean runCreate;
    private boolean runCreateView;
    private boolean mHasLoadedOnce;

    private ImageLoader imageLoader;
    private PullToRefreshListView pull_reshview;
    private PullToRefreshExpandableListView pull_expandable_rfreshview;

    private View headerView;
    private FrameLayout listHeaderBox, exHeaderBox;
    private View footView;
    private MainAdapter adapter;
    private MainExpandableAdapter expandableAdapter;
    RelativeLayout more_boutique_ly;
    LinearLayout boutique_zong_ly;
    private ArrayList<MainEntity> arrayList;
    private ArrayList<TeaCourse> teaCourses;
    private ArrayList<TeaCourse> temTeaCourses;
    private Context mContext;
    private LinearLayout jiazai_layout;

    private Cache mCache;
    private ArrayList<HashMap<String, String>> pubilicList;
    private ArrayList<MainEntity> temList;
    private ArrayList<MainEntity> four_circle_lists;
    private RelativeLayout bannerRy;
    private TextView title, chat_tx;
    private ImageView leftImage, rightImage;
    private ImageView rightImage2;
    private ReleaseImageLoaderBitMap releaseImageLoaderBitMap;
    private TextView create_tx, stu_tx;
    private ListView my_listview;
    private ExpandableListView my_ExpandableListView;
    private TextView tea_tx;
    private LinearLayout role_ly;
    private RelativeLayout my_tea_course_ly;
    private RelativeLayout tea_course_no_info_ly;
    private RelativeLayout network_set_layout;
    private Button load_fail_button;
    private LinearLayout load_fail_layout;
    private LinearLayout four_circle;
    private LinearLayout load_fail_view;
    private LinearLayout more_zong;
    RelativeLayout more_live_l;
    private MyGridView video_class;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    new MainTask("2").executeOnExecutor(Constants.exec, "1");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!runCreate) {
            UILApplication.getInstance().setHandler(handler);
            pu = new PublicUtils(getActivity());
            mContext = getActivity();
            imageLoader = ImageLoader.getInstance();
            releaseImageLoaderBitMap = new ReleaseImageLoaderBitMap();
            imageLoader.setDefaultLoadingListener(releaseImageLoaderBitMap);
            mCache = Cache.get(getActivity());
            arrayList = new ArrayList<MainEntity>();
            teaCourses = new ArrayList<TeaCourse>();
            pubilicList = new ArrayList<HashMap<String, String>>();
            temList = new ArrayList<MainEntity>();

            four_circle_lists = new ArrayList<>();
            temTeaCourses = new ArrayList<TeaCourse>();
            rangDataList = new ArrayList<BaseString>();
            badgeView = new BadgeView(getActivity());
            chatBadgeView = new BadgeView(getActivity());
            teacherList = new ArrayList<>();
            TIMManager.getInstance().addMessageListener(msgListener);
            if (!TextUtils.isEmpty(pu.getIsLogin())) {// 已经登录
                new LoginImAsynTask(getActivity()).execute();
            }
            pu.commitOffSign(getActivity());//onCreate离线签到相关
            runCreate = true;
        }

    }

    private View v;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (v == null && !runCreateView) {

            v = inflater.inflate(R.layout.role_frament, container, false);
            title = (TextView) v.findViewById(R.id.title);
            title.setText(getResources().getString(R.string.my_app_name));
            leftImage = (ImageView) v.findViewById(R.id.leftImage);
            leftImage.setVisibility(View.GONE);
            rightImage = (ImageView) v.findViewById(R.id.rightImage);

            rightImage.setBackgroundResource(R.drawable.main_search);
            rightImage2 = (ImageView) v.findViewById(R.id.rightImage2);
            rightImage2.setBackgroundResource(R.drawable.main_down);
            chat_tx = (TextView) v.findViewById(R.id.chat_tx);
            chatBadgeView.setTargetView(chat_tx);
            badgeView.setTargetView(v.findViewById(R.id.notice_iv));
            network_set_layout = (RelativeLayout) v.findViewById(R.id.network_set_layout);
            jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
            load_fail_layout = (LinearLayout) v.findViewById(R.id.load_fail_layout);
            load_fail_button = (Button) v.findViewById(R.id.load_fail_button);
            load_fail_view = (LinearLayout) v.findViewById(R.id.load_fail_view);

            pull_reshview = (PullToRefreshListView) v.findViewById(R.id.pull_reshview);
            pull_reshview.setPullLoadEnabled(false);
            pull_reshview.setScrollLoadEnabled(false);
            pull_reshview.setPullRefreshEnabled(true);
            my_listview = pull_reshview.getRefreshableView();
            my_listview.setDivider(getResources().getDrawable(R.color.gray_line));
            my_listview.setCacheColorHint(getResources().getColor(R.color.transparent));
            my_listview.setSelector(R.color.transparent);

            pull_expandable_rfreshview = (PullToRefreshExpandableListView) v.findViewById(R.id.pull_expandable_rfreshview);
            pull_expandable_rfreshview.setPullLoadEnabled(false);
            pull_expandable_rfreshview.setScrollLoadEnabled(false);
            pull_expandable_rfreshview.setPullRefreshEnabled(true);
            my_ExpandableListView = (ExpandableListView) pull_expandable_rfreshview.getRefreshableView();
            my_ExpandableListView.setDivider(null);
            my_ExpandableListView.setChildDivider(null);
            my_ExpandableListView.setCacheColorHint(getResources().getColor(R.color.transparent));
            my_ExpandableListView.setSelector(R.color.transparent);
            my_ExpandableListView.setGroupIndicator(null);

            footView = LayoutInflater.from(getActivity()).inflate(R.layout.item_boutique_grid_course, null);
            more_boutique_ly = (RelativeLayout) footView.findViewById(R.id.more_boutique_ly);
            boutique_zong_ly = (LinearLayout) footView.findViewById(R.id.boutique_zong_ly);
            boutique_zong_ly.setVisibility(View.GONE);
            foot_list = (MyListView) footView.findViewById(R.id.foot_list);
            foot_list.setDivider(getResources().getDrawable(R.color.gray_line));
            foot_list.setCacheColorHint(getResources().getColor(R.color.transparent));
            foot_list.setSelector(R.color.transparent);
            boutique_gv = (MyGridView) footView.findViewById(R.id.boutique_gv);
            type_iv = (ImageView) footView.findViewById(R.id.type_iv);
            type_text = (TextView) footView.findViewById(R.id.type_text);
            more_tx = (TextView) footView.findViewById(R.id.more_tx);

            headerView = getActivity().getLayoutInflater().inflate(R.layout.main_header, null);

            video_class = (MyGridView) headerView.findViewById(R.id.video_class);
            more_lesson = (TextView) headerView.findViewById(R.id.more_lesson);
            more_live_l = (RelativeLayout) headerView.findViewById(R.id.more_live_ly);
            more_zong = (LinearLayout) headerView.findViewById(R.id.more_zong);
            viewpager = (AutoScrollViewPager) headerView.findViewById(R.id.viewpager);
            viewGroup = (LinearLayout) headerView.findViewById(R.id.viewGroup);
            four_circle = (LinearLayout) headerView.findViewById(R.id.four_circle);

            one = (LinearLayout) headerView.findViewById(R.id.knowledge);
            oneIv = (ImageView) headerView.findViewById(R.id.knowledgeIv);
            oneTv = (TextView) headerView.findViewById(R.id.knowledgeTv);
            fourCircleLinLists.add(one);
            fourCircleIvLists.add(oneIv);
            fourCircleTvLists.add(oneTv);

            two = (LinearLayout) headerView.findViewById(R.id.life);
            twoIv = (ImageView) headerView.findViewById(R.id.lifeIv);
            twoTv = (TextView) headerView.findViewById(R.id.lifeTv);
            fourCircleLinLists.add(two);
            fourCircleIvLists.add(twoIv);
            fourCircleTvLists.add(twoTv);

            three = (LinearLayout) headerView.findViewById(R.id.family);
            threeIv = (ImageView) headerView.findViewById(R.id.familyIv);
            threeTv = (TextView) headerView.findViewById(R.id.familyTv);
            fourCircleLinLists.add(three);
            fourCircleIvLists.add(threeIv);
            fourCircleTvLists.add(threeTv);

            four = (LinearLayout) headerView.findViewById(R.id.education);
            fourIv = (ImageView) headerView.findViewById(R.id.educationIv);
            fourTv = (TextView) headerView.findViewById(R.id.educationTv);
            fourCircleLinLists.add(four);
            fourCircleIvLists.add(fourIv);
            fourCircleTvLists.add(fourTv);

            tea_course_no_info_ly = (RelativeLayout) headerView.findViewById(R.id.tea_course_no_info_ly);
            role_ly = (LinearLayout) headerView.findViewById(R.id.role_ly);
            tea_tx = (TextView) headerView.findViewById(R.id.tea_tx);
            stu_tx = (TextView) headerView.findViewById(R.id.stu_tx);
            my_tea_course_ly = (RelativeLayout) headerView.findViewById(R.id.my_tea_course_ly);
            create_tx = (TextView) headerView.findViewById(R.id.create_tx);
            bannerRy = (RelativeLayout) headerView.findViewById(R.id.bannerRy);
            GradientDrawable stuGrad = (GradientDrawable) stu_tx.getBackground();
            stuGrad.setStroke(1, getActivity().getResources().getColor(R.color.first_theme));
            stuGrad.setCornerRadius(20f);
            GradientDrawable teaGrad = (GradientDrawable) tea_tx.getBackground();
            teaGrad.setStroke(1, getActivity().getResources().getColor(R.color.first_theme));
            teaGrad.setCornerRadius(20f);
            my_listview.addHeaderView(listHeaderBox = new FrameLayout(getActivity()), null, false);
            adapter = new MainAdapter();
            my_listview.setAdapter(adapter);

            my_ExpandableListView.addHeaderView(exHeaderBox = new FrameLayout(getActivity()), null, false);
            my_ExpandableListView.addFooterView(footView, null, false);
            foot_list.setAdapter(adapter);



            expandableAdapter = new MainExpandableAdapter();

            my_ExpandableListView.setAdapter(expandableAdapter);

            BaseString rang1 = new BaseString(getResources().getString(R.string.work));
            BaseString rang2 = new BaseString(getResources().getString(R.string.exam));
            BaseString rang3 = new BaseString(getResources().getString(R.string.stus));
            rangDataList.add(rang1);
            rangDataList.add(rang2);
            rangDataList.add(rang3);

            customDialog = new CustomListDialog(getActivity());
            rangDialogList = customDialog.getListView();
            rangeDialogAdapter = new CreateCourseRangeAdapter(getActivity(), rangDataList);
            rangDialogList.setAdapter(rangeDialogAdapter);
            runCreateView = true;


            //更新未读消息。
            chatUnReadNumInterface = new ChatUnReadNumInterface() {

                @Override
                public void getUnReadNum(int num) {
                    if (!TextUtils.isEmpty(pu.getIsLogin()) && chatBadgeView != null && num != 0) {
                        if (num > 99) {
                            chatBadgeView.setText("99+");
                        } else {
                            chatBadgeView.setText("" + num);
                        }
                        chatBadgeView.setVisibility(View.VISIBLE);
                    } else {
                        chatBadgeView.setVisibility(View.GONE);
                    }
                }
            };
            UserInfoManagerNew.getInstance().setChatUnReadNumInterface(chatUnReadNumInterface);
            UserInfoManagerNew.getInstance().UpdateUnreadMessage();
        }
        more_lesson.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), My_Teaching_Activity.class);
                startActivity(intent);
            }
        });
        title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogWriter.d("activitName " + MyActivityManager.getInstance().getCurrentActivity().getLocalClassName());
            }
        });

        chat_tx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), ChatListHistoryActivity.class), REQUESTCODE_CHATLIST);
            }
        });
        rightImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AllCourseSearch_Activity.class));
            }
        });

        rightImage2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(pu.getIsLogin())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("from", "mainfragment_down");
                    startActivity(intent);
                } else
                    startActivity(new Intent(getActivity(), Download_Centre_Activity.class));
            }
        });
        tea_tx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(pu.getIsLogin())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("from", "mainfragment_tea");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), CreateCourseAct.class);
                    startActivity(intent);
                }
            }
        });
        stu_tx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("from", "mainfragment_stu");
                startActivity(intent);
            }
        });
        create_tx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CreateCourseAct.class);
                startActivity(intent);
            }
        });
        network_set_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Constants.API_LEVEL_11) {
                    startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                } else {
                    startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                }
            }
        });
        load_fail_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                load_fail_layout.setVisibility(View.GONE);
                new MainTask("0").executeOnExecutor(Constants.exec, "1");
            }
        });
        //listview
        pull_reshview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                new MainTask("2").executeOnExecutor(Constants.exec, "1");
                new GetNoticeNumTask().executeOnExecutor(Constants.exec);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (totalPage != page) {
                    page++;
                    new MainTask("1").executeOnExecutor(Constants.exec, String.valueOf(page));
                } else {
                    pull_reshview.setScrollLoadEnabled(false);
                }
            }
        });
        pull_expandable_rfreshview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                new MainTask("2").executeOnExecutor(Constants.exec, "1");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        my_ExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {//点击item空白处
                return true;
            }
        });
        pull_expandable_rfreshview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (my_ExpandableListView.getLastVisiblePosition() == (my_ExpandableListView.getCount() - 1)) {
                        }

                        if (my_ExpandableListView.getFirstVisiblePosition() == 0) {

                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                int scrollY = PublicUtils.getScrollY(my_ExpandableListView);
                if (scrollY == 0) {
                    pull_expandable_rfreshview.setPullRefreshEnabled(true);
                } else {
                    pull_expandable_rfreshview.setPullRefreshEnabled(false);
                }
            }
        });

        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        return v;
    }


    //轮播图修饰点
    private LinearLayout viewGroup;
    /***
     * 轮播图数据list
     */
    ArrayList<HashMap<String, String>> arraylist_carousel = new ArrayList<HashMap<String, String>>();
    private ImageView[] imageViewpoints;
    private AutoScrollViewPager viewpager;
    private LinearLayout one;
    private ImageView oneIv;
    private TextView oneTv;
    private LinearLayout two;
    private ImageView twoIv;
    private TextView twoTv;
    private LinearLayout three;
    private ImageView threeIv;
    private TextView threeTv;
    private LinearLayout four;
    private ImageView fourIv;
    private TextView fourTv;
    private List<LinearLayout> fourCircleLinLists = new ArrayList<>();
    private List<ImageView> fourCircleIvLists = new ArrayList<>();
    private List<TextView> fourCircleTvLists = new ArrayList<>();

    private void initevents() {
        for (int i = 0; i < fourCircleLinLists.size(); i++) {
            if (i < four_circle_lists.size()) {
                final MainEntity mainEntity = four_circle_lists.get(i);
                fourCircleLinLists.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {//上半部分图标
                        Intent intent = new Intent(getActivity(), AllKindsActivity.class);
                        intent.putExtra("GroupId", mainEntity.getId());
                        intent.putExtra("major_name", mainEntity.getName());
                        startActivity(intent);
                    }
                });
            }
        }
    }


    /**
     * Loads the home data once, when the fragment is visible, not yet prepared and not loaded before.
     */
    @Override
    protected void lazyLoad() {
        if (isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        } else {
            new MainTask("0").executeOnExecutor(Constants.exec, "0");
            if (Constants.API_LEVEL_11) {
                new BoutiqueCourseTask().executeOnExecutor(Constants.exec);
            } else {
                new BoutiqueCourseTask().execute();
            }
            isPrepared = true;
        }
    }

    //在线课程/直播课数据解析
    private void analysisData(JSONObject jsonObject, String type) {
        try {
            if (jsonObject.has("noticeNum")) {
                String noticeNum = jsonObject.getString("noticeNum");
                if (TextUtils.isEmpty(noticeNum)) {
                    pu.setNoticeNum("0");
                } else {
                    pu.setNoticeNum(noticeNum);
                }
            }

            if (jsonObject.has("projectList")) {
                String projectList = jsonObject.getString("projectList");
                if (!TextUtils.isEmpty(projectList)) {
                    JSONArray projects = new JSONArray(projectList);
                    if (projects.length() > 0) {
                        MainEntity mainEntity = new MainEntity();
                        mainEntity.setType(TYPE_11);
                        mainEntity.setName("项目专区");
                        ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i < projects.length(); i++) {
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            JSONObject project = projects.getJSONObject(i);
                            String id = project.getString("id");
                            String title = project.getString("title");
                            String pic = project.getString("originalThumb");
                            hashMap.put("courseId", id);
                            hashMap.put("title", title);
                            hashMap.put("pic", Constants.URLHeader + "/" + pic);
                            arrayList.add(hashMap);
                        }
                        mainEntity.setArrayList(arrayList);
                        temList.add(mainEntity);
                    }
                }
            }
            if (jsonObject.has("courseLive")) {//最新直播
                String courseLive = jsonObject.getString("courseLive");
                if (!TextUtils.isEmpty(courseLive)) {
                    LiveArray = new JSONArray(courseLive);
                    if (LiveArray.length() > 0) {

                        MainEntity mainEntity = new MainEntity();
                        mainEntity.setType(TYPE_0);
                        ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i < LiveArray.length(); i++) {
                            HashMap<String, String> hashMap = new HashMap<String, String>();

                            JSONObject liveObject = LiveArray.getJSONObject(i);
                            String liveLessonId = liveObject.getString("id");
                            String liveTitle = liveObject.getString("liveTitle");//直播课名
                            String courseId = liveObject.getString("courseId");
                            String publicCourse = liveObject.getString("publicCourse");
                            String createUid = liveObject.getString("createUid");//创建人ID
                            String liveUrl = liveObject.getString("liveUrl");
                            String liveStatus = liveObject.getString("liveStatus");
                            String aboutBegin = liveObject.getString("aboutBegin");
                            String chatRoomStatus = liveObject.getString("chatRoomStatus");
                            String identifier = liveObject.getString("identifier");
                            String roomId = liveObject.getString("roomId");
                            String chatRoomId = liveObject.getString("chatRoomId");
                            String coverImage = liveObject.getString("coverImage");
                            String courseTitle = liveObject.getString("courseTitle");//所属课程名
                            String readyStartTime = liveObject.getString("readyStartTime");
                            String teacher = liveObject.getString("teacher");//老师
                            hashMap.put("liveLessonId", liveLessonId);
                            hashMap.put("liveTitle", liveTitle);
                            hashMap.put("courseId", courseId);
                            hashMap.put("publicCourse", publicCourse);
                            hashMap.put("createUid", createUid);
                            hashMap.put("liveUrl", liveUrl);
                            hashMap.put("liveStatus", liveStatus);
                            hashMap.put("aboutBegin", aboutBegin);
                            hashMap.put("chatRoomStatus", chatRoomStatus);
                            hashMap.put("identifier", identifier);
                            hashMap.put("roomId", roomId);
                            hashMap.put("chatRoomId", chatRoomId);
                            hashMap.put("coverImage", coverImage);
                            hashMap.put("courseTitle", courseTitle);
                            hashMap.put("readyStartTime", readyStartTime);
                            hashMap.put("teacher", teacher);

                            arrayList.add(hashMap);
                            if (i == 1) {
                                break;
                            }
                        }
                        mainEntity.setArrayList(arrayList);
                        temList.add(mainEntity);
                        liveList = arrayList;
                        HashMap<String, String> liveLessonMap = arrayList.get(0);
                        Log.i("JSONArr", LiveArray.length() + "");
                        more_live_l.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity().getApplicationContext(), LiveLesson_SeeMore_Activity.class);
                                startActivity(intent);
                            }
                        });

                        if (liveLessonMap.size() > 0) {
                            more_live_l.setVisibility(View.VISIBLE);
                            video_class.setAdapter(new ComLiveLessonAdapter(getActivity(), getActivity(), arrayList, imageLoader));
                        } else {
                            more_live_l.setVisibility(View.GONE);
                        }
                    } else {
                        more_live_l.setVisibility(View.GONE);
                    }
                }
            }

            if (jsonObject.has("offLineCourse")) {//线下课课程
                String offLines = jsonObject.getString("offLineCourse");
                if (!TextUtils.isEmpty(offLines)) {
                    JSONArray offLinesArray = new JSONArray(offLines);
                    if (offLinesArray.length() > 0) {
                        MainEntity mainEntity = new MainEntity();
                        mainEntity.setType(TYPE_2);
                        analysisComData(offLinesArray, mainEntity);
                    }
                }
            }
            if (jsonObject.has("payCourse")) {//本科课程
                String pays = jsonObject.getString("payCourse");
                if (!TextUtils.isEmpty(pays)) {
                    JSONArray paysArray = new JSONArray(pays);
                    if (paysArray.length() > 0) {
                        Log.i("zijikec", "");
                        MainEntity mainEntity = new MainEntity();
                        mainEntity.setType(TYPE_3);
                        analysisComData(paysArray, mainEntity);
                    }
                }
            }

            if (jsonObject.has("categoryCourse")) {
                String categoryCourse = jsonObject.getString("categoryCourse");
                if (!TextUtils.isEmpty(categoryCourse)) {
                    JSONArray qualitysArray = new JSONArray(categoryCourse);
                    if (qualitysArray.length() > 0) {
                        for (int i = 0; i < qualitysArray.length(); i++) {
                            JSONObject item = qualitysArray.getJSONObject(i);
                            if (item.has("category")) {

                            }
                            if(item.has("courses")){

                                String courses = item.getString("courses");
                                JSONArray coursesList = new JSONArray(courses);
                                if(coursesList.length() > 0) {
                                    ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
                                MainEntity mainEntity = new MainEntity();
                                mainEntity.setType(TYPE_5 + i % 6);
                                JSONObject categoryItem = qualitysArray.getJSONObject(i);
                                String category = categoryItem.getString("category");
                                JSONObject categoryobj = new JSONObject(category);

                                mainEntity.setName(categoryobj.getString("name"));
                                mainEntity.setId(categoryobj.getString("id"));
                                if (categoryobj.has("categoryUrl"))
                                    mainEntity.setCategoryUrl(categoryobj.getString("categoryUrl"));


                                for (int j = 0; j < coursesList.length(); j++) {
                                    HashMap<String, String> hashMap = new HashMap<String, String>();
                                    JSONObject objects = coursesList.getJSONObject(j);
                                    String courseId = objects.getString("id");
                                    String title = objects.getString("title");
                                    String pic = objects.getString("middlePicture");
                                    String timeLength = objects.getString("length");
                                    String point = objects.getString("point");
                                    String teacher = objects.getString("teacherName");
                                    String course_type = objects.getString("type");
                                    hashMap.put("courseId", courseId);
                                    hashMap.put("title", title);
                                    hashMap.put("pic", Constants.URLHeader + "/" + pic);
                                    hashMap.put("timeLength", timeLength);
                                    hashMap.put("point", point);
                                    hashMap.put("teacher", teacher);
                                    hashMap.put("type", course_type);
                                    hashMap.put("publicCourse", "0");
                                    arrayList.add(hashMap);

                                }

                                mainEntity.setArrayList(arrayList);
                                temList.add(mainEntity);



                                four_circle_lists.add(mainEntity);
                            }
                            }


                        }
                    }

                }


            }


            if (jsonObject.has("myCourse")) {//我的课程
                String myCourses = jsonObject.getString("myCourse");
                if (!TextUtils.isEmpty(myCourses)) {
                    JSONArray myCoursesArray = new JSONArray(myCourses);
                    if (myCoursesArray.length() > 0) {
                        for (int i = 0; i < myCoursesArray.length(); i++) {
                            TeaCourse teaCourse = new TeaCourse();
                            JSONObject myCoursesObject = myCoursesArray.getJSONObject(i);
                            String title = myCoursesObject.getString("title");
                            String pic = myCoursesObject.getString("pic");
                            String publicCourse = myCoursesObject.getString("publicCourse");
                            String classNum = myCoursesObject.getString("classNum");
                            String courseId = myCoursesObject.getString("courseId");
                            if (myCoursesObject.has("timeLength")) {
                                String timeLength = myCoursesObject.getString("timeLength");
                                teaCourse.setTimeLength(timeLength);
                            } else {
                                String timeLength = myCoursesObject.getString("length");
                                teaCourse.setTimeLength(timeLength);
                            }
                            String courseType = myCoursesObject.getString("type");
                            teaCourse.setCourseName(title);
                            teaCourse.setCoursePic(pic);
                            teaCourse.setPublicCourse(publicCourse);
                            teaCourse.setCourseClassNum(classNum);
                            teaCourse.setCourseId(courseId);
                            teaCourse.setType(courseType);
                            if (i == 0) {
                                teaCourse.setIsgroup("1");
                            } else {
                                teaCourse.setIsgroup("0");
                            }

                            //课堂详情
                            if (myCoursesObject.has("classDetail")) {
                                String classDetail = myCoursesObject.getString("classDetail");
                                if (!TextUtils.isEmpty(classDetail)) {
                                    JSONArray classDetailArray = new JSONArray(classDetail);
                                    if (classDetailArray.length() > 0) {
                                        ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
                                        for (int j = 0; j < classDetailArray.length(); j++) {
                                            HashMap<String, String> hashMap = new HashMap<String, String>();
                                            JSONObject classDetailObject = classDetailArray.getJSONObject(j);
                                            String id = classDetailObject.getString("id");
                                            String className = classDetailObject.getString("className");
                                            String signInNumber = classDetailObject.getString("signInNumber");
                                            hashMap.put("id", id);
                                            hashMap.put("className", className);
                                            hashMap.put("signInNumber", signInNumber);
                                            arrayList.add(hashMap);
                                        }
                                        teaCourse.setClassList(arrayList);
                                    }
                                }
                            }

                            if (myCoursesObject.has("teachers")) {
                                String teachers = myCoursesObject.getString("teachers");
                                if (!TextUtils.isEmpty(teachers)) {
                                    teacherList = teaCourse.getTeachers();// 每门课程有自己的老师
                                    JSONArray teachersArray = new JSONArray(teachers);
                                    if (teachersArray.length() > 0) {
                                        for (int j = 0; j < teachersArray.length(); j++) {
                                            JSONObject classDetailObject = teachersArray.getJSONObject(j);
                                            TeacherBean teacherBean = new TeacherBean();
                                            teacherBean.setNickname(classDetailObject.getString("nickname"));
                                            teacherBean.setId(classDetailObject.getString("id"));
                                            teacherList.add(teacherBean);
                                        }
                                    }
                                }
                            }
                            temTeaCourses.add(teaCourse);
                            // 最多取前两门课程
                            if (i == 1) {
                                i = myCoursesArray.length() - 1;
                            }
                        }
                    }
                }

            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private void analysisComData(JSONArray jsonArray, MainEntity mainEntity) {
        try {
            ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                JSONObject qualitysObject = jsonArray.getJSONObject(i);
                String subtitle = qualitysObject.getString("subtitle");
                if (qualitysObject.has("schoolName")) {
                    String schoolName = qualitysObject.getString("schoolName");
                    hashMap.put("schoolName", schoolName);
                }

                if (qualitysObject.has("teacher")) {
                    String teacher = qualitysObject.getString("teacher");
                    hashMap.put("teacher", teacher);
                }

                if (qualitysObject.has("creater")) {
                    String creater = qualitysObject.getString("creater");
                    hashMap.put("creater", creater);
                }

                String title = qualitysObject.getString("title");
                String pic = qualitysObject.getString("pic");
                String courseId = qualitysObject.getString("courseId");

                String studyNum = qualitysObject.getString("studyNum");
                String lessonNum = qualitysObject.getString("lessonNum");
                String length = qualitysObject.getString("length");
                String point = qualitysObject.getString("point");
                qualitysObject.getString("publicCourse");
                int price = qualitysObject.getInt("price");
                hashMap.put("subtitle", subtitle);
                hashMap.put("pic", pic);
                hashMap.put("courseId", courseId);
                hashMap.put("title", title);
                hashMap.put("studyNum", studyNum);
                hashMap.put("lessonNum", lessonNum);
                hashMap.put("price", price + "");
                hashMap.put("length", length);
                hashMap.put("timeLength", length);
                hashMap.put("point", point);
                if (qualitysObject.has("type")) {
                    String type = qualitysObject.getString("type");
                    hashMap.put("type", type);
                } else {
                    hashMap.put("type", "");
                }

                hashMap.put("publicCourse", qualitysObject.getString("publicCourse"));
                arrayList.add(hashMap);
            }
            mainEntity.setArrayList(arrayList);
            temList.add(mainEntity);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void analysisBoutiqueData(JSONArray jsonArray, MainEntity mainEntity) {
        try {
            ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                JSONObject qualitysObject = jsonArray.getJSONObject(i);
                String subtitle = qualitysObject.getString("subtitle");
                if (qualitysObject.has("schoolName")) {
                    String schoolName = qualitysObject.getString("schoolName");
                    hashMap.put("schoolName", schoolName);
                }

                if (qualitysObject.has("teacher")) {
                    String teacher = qualitysObject.getString("teacher");
                    hashMap.put("teacher", teacher);
                }

                if (qualitysObject.has("creater")) {
                    String creater = qualitysObject.getString("creater");
                    hashMap.put("creater", creater);
                }
                String title = qualitysObject.getString("title");
                String pic = qualitysObject.getString("pic");
                String courseId = qualitysObject.getString("courseId");
                String publicCourse = qualitysObject.getString("publicCourse");
                String studyNum = qualitysObject.getString("studyNum");
                String lessonNum = qualitysObject.getString("lessonNum");
                String point = qualitysObject.optString("point");
                String length = qualitysObject.getString("timeLength");
                if (qualitysObject.has("type")) {
                    String type = qualitysObject.getString("type");
                    hashMap.put("type", type);
                } else {
                    hashMap.put("type", "");
                }
                hashMap.put("point", point);
                hashMap.put("timeLength", length);
                int price = qualitysObject.getInt("price");
                hashMap.put("subtitle", subtitle);
                hashMap.put("pic", pic);
                hashMap.put("courseId", courseId);
                hashMap.put("title", title);
                hashMap.put("studyNum", studyNum);
                hashMap.put("lessonNum", lessonNum);
                hashMap.put("publicCourse", publicCourse);
                hashMap.put("price", price + "");
                hashMap.put("publicCourse", qualitysObject.getString("publicCourse"));
                arrayList.add(hashMap);

            }
            if (arrayList.size() == 0) {
                more_boutique_ly.setVisibility(View.GONE);
            }
            mainEntity.setArrayList(arrayList);
            temList.add(mainEntity);

            array = arrayList;
            final ArrayList<HashMap<String, String>> courseHashMaps1 = arrayList;
            type_iv.setVisibility(View.GONE);
            type_text.setText("精品推荐课");
            more_tx.setVisibility(View.VISIBLE);

            boutique_gv.setAdapter(new ComGridCourseAdapter(getActivity(), courseHashMaps1, imageLoader, 0));
            boutique_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    HashMap<String, String> hashMap = courseHashMaps1.get(position);
                    String courseId = hashMap.get("courseId");
                    String tree_name = hashMap.get("title");
                    String pic = hashMap.get("pic");
                    if (hashMap.get("type").equals("train")) {
                        Intent intent = new Intent(getActivity(), TraningInfoActivity.class);
                        intent.putExtra("timeLength", courseHashMaps1.get(position).get("timeLength"));
                        intent.putExtra("title", courseHashMaps1.get(position).get("title"));
                        intent.putExtra("publicCourse", courseHashMaps1.get(position).get("publicCourse"));
                        intent.putExtra("courseId", courseHashMaps1.get(position).get("courseId"));
                        intent.putExtra("teacher", courseHashMaps1.get(position).get("teacher"));
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), VideoViewPlayingActivity.class);
                        intent.putExtra("flag", "online");
                        intent.putExtra("treeid", courseId);
                        intent.putExtra("tree_name", tree_name);
                        intent.putExtra("pic", pic);
                        intent.putExtra("publicCourse", hashMap.get("publicCourse"));
                        startActivity(intent);
                    }
                }
            });
            more_boutique_ly.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), GoodCourseAct.class);
                    startActivity(intent);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMainData(ArrayList<MainEntity> list, ArrayList<TeaCourse> teaList) {
        if (TextUtils.isEmpty(pu.getIsLogin())) {
            more_zong.setVisibility(View.GONE);
            arrayList = list;
            adapter.notifyDataSetChanged();
            pull_reshview.setVisibility(View.VISIBLE);
            pull_expandable_rfreshview.setVisibility(View.GONE);
            my_tea_course_ly.setVisibility(View.GONE);
            tea_course_no_info_ly.setVisibility(View.GONE);

        } else {
            userType = pu.getUserType();
            if (userType == 1) {
                more_zong.setVisibility(View.GONE);
                arrayList = list;
                adapter.notifyDataSetChanged();
                pull_reshview.setVisibility(View.VISIBLE);
                pull_expandable_rfreshview.setVisibility(View.GONE);
                my_tea_course_ly.setVisibility(View.GONE);
                tea_course_no_info_ly.setVisibility(View.GONE);
            } else if (userType == 2) {
                if (LiveArray != null && LiveArray.length() > 0) {//判断直播课列表中是否含数据 有数据显示出来
                    more_zong.setVisibility(View.VISIBLE);
                } else {
                    more_zong.setVisibility(View.GONE);
                }
                arrayList = list;
                adapter.notifyDataSetChanged();
                teaCourses = teaList;
                my_tea_course_ly.setVisibility(View.VISIBLE);
                if (teaCourses.size() > 0) {
                    tea_course_no_info_ly.setVisibility(View.GONE);
                } else {
                    tea_course_no_info_ly.setVisibility(View.VISIBLE);
                }
                expandableAdapter.notifyDataSetChanged();
                pull_reshview.setVisibility(View.GONE);
                pull_expandable_rfreshview.setVisibility(View.VISIBLE);
            } else {
                arrayList = list;
                adapter.notifyDataSetChanged();
                role_ly.setVisibility(View.GONE);
                pull_reshview.setVisibility(View.VISIBLE);
                pull_expandable_rfreshview.setVisibility(View.GONE);
                my_tea_course_ly.setVisibility(View.GONE);
                tea_course_no_info_ly.setVisibility(View.GONE);
            }
        }
        FrameLayout headerBox = pull_expandable_rfreshview.getVisibility() == View.VISIBLE ? exHeaderBox : listHeaderBox;
        if (headerView.getParent() != headerBox) {
            if (headerView.getParent() != null) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            headerBox.addView(headerView);
        }
        four_circle.setVisibility(View.VISIBLE);
        for (int i = 0; i < 4; i++) {
            if (i < four_circle_lists.size()) {
                MainEntity mainEntity = four_circle_lists.get(i);
                fourCircleTvLists.get(i).setText(mainEntity.getName());
                imageLoader.displayImage(Constants.URLHeader + "/" + mainEntity.getCategoryUrl(), fourCircleIvLists.get(i), ImageLoaderOptions.classRoundOptions1);
            }
        }
        initevents();

    }

    private boolean setCache;

    //读取首页缓存数据并触发刷新
    private void setCacheData() {
        JSONObject jsonObject = mCache.getAsJSONObject("main_cache");
        if (!setCache && jsonObject != null) {
            temList.clear();
            four_circle_lists.clear();
            temTeaCourses.clear();
            analysisData(jsonObject, "0");
            showMainData(temList, temTeaCourses);
            if (!TextUtils.isEmpty(pu.getIsLogin())) {
                if (pu.getUserType() == 1) {
                    pull_reshview.doPullRefreshing(true, 1000);
                } else if (pu.getUserType() == 2) {
                    pull_expandable_rfreshview.doPullRefreshing(true, 1000);
                }
            } else {
                pull_reshview.doPullRefreshing(true, 1000);
            }
            setCache = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == 1000) {
            pull_expandable_rfreshview.doPullRefreshing(true, 0);
        } else if (requestCode == REQUESTCODE_CHATLIST) {
            if (resultCode == ChatListHistoryActivity.RESULTCODE_ROLE) {
                UserInfoManagerNew.getInstance().UpdateUnreadMessage();
            } else {
                chatBadgeView.setVisibility(View.GONE);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onStart() {
        setCacheData();
        if (!TextUtils.isEmpty(pu.getIsLogin()) && !pu.getIsLogin().equals("0")) {
            new GetNoticeNumTask().executeOnExecutor(Constants.exec);
        }
        super.onStart();
    }

    @Override
    public void onPause() {
        StatService.onPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        viewpager.startAutoScroll();
        StatService.onResume(this);
        super.onResume();
    }

    @Override
    public void onStop() {
        if (viewpager != null)
            viewpager.stopAutoScroll();
        super.onStop();

    }

    @Override
    public void onDestroy() {
        if (viewpager != null)
            viewpager.stopAutoScroll();
        TIMManager.getInstance().removeMessageListener(msgListener);
        super.onDestroy();
    }

    public boolean isTopActivity() {
        boolean isTop = false;
        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = activityManager.getRunningTasks(1).get(0).topActivity;
        if (cn.getClassName().contains("MainBottomTabPagerActivity")) {
            isTop = true;
        }
        return isTop;
    }

    @Override
    public void onMainUpSetCache() {
        my_listview.setSelection(0);
        my_ExpandableListView.setSelection(0);
        setCache = false;
    }


    private class GetNoticeNumTask extends AsyncTask<String, Integer, Boolean> {
        private String unReadNum;

        @Override
        protected Boolean doInBackground(String... params) {
            boolean flag = false;
            try {
                // 这里获取用户公告数量
                CCM_File_down_up cf = new CCM_File_down_up();
                String jsonStrDes = cf.read_Json_NoThread(Constants.BASE_URL + "getUnreadedPushNumAction?&deviceId="
                        + pu.getImeiNum() + "&mid=" + String.valueOf(pu.getUid()) + "&oauth_token=" + pu.getOauth_token()
                        + "&oauth_token_secret=" + pu.getOauth_token_secret());

                String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
                JSONObject json = new JSONObject(jsonStr);

                if (json.getString("code").equals("1000") && json.has("data")) {

                    JSONObject jsonObj = json.getJSONObject("data");
                    unReadNum = jsonObj.getString("unreadedPushNum");
                    pu.setNoticeNum(unReadNum);
                    flag = true;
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
            if (result) {
                if (!TextUtils.isEmpty(pu.getIsLogin()) && !pu.getIsLogin().equals("0")) {
                    badgeView.setVisibility(View.VISIBLE);
                } else {
                    badgeView.setVisibility(View.GONE);
                }
                pu.setNoticeNum(unReadNum);
                if (!TextUtils.isEmpty(pu.getNoticeNum()) && Integer.parseInt(pu.getNoticeNum()) > 0) {
                    if (Integer.parseInt(pu.getNoticeNum()) > 99) {
                        badgeView.setText("99+");
                    } else {
                        badgeView.setText(pu.getNoticeNum());
                    }
                } else
                    badgeView.setVisibility(View.GONE);
            } else {
                badgeView.setVisibility(View.GONE);
            }
        }
    }

    private class MainTask extends AsyncTask<String, Integer, Boolean> {
        private String code = "";
        private JSONObject jsonObject;
        private String type;

        public MainTask(String type) {
            super();
            this.type = type;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean flag = false;
            publishProgress(1);
            try {
                CCM_File_down_up cf = new CCM_File_down_up();
                String jsonStrDes = cf.read_Json_NoThread(Constants.BASE_URL + "getHomeAction?deviceId=" + pu.getImeiNum()
                        + "&useRule=1&type=1&mid=" + String.valueOf(pu.getUid()) + "&page=" + params[0] + "&preNum=20"
                        + "&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret="
                        + pu.getOauth_token_secret());

                if (TextUtils.isEmpty(jsonStrDes)) {
                    flag = false;
                } else {
                    String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
                    JSONObject jsonO = new JSONObject(jsonStr);
                    code = jsonO.getString("code");
                    totalPage = jsonO.getInt("totalPage");
                    if (code.equals("1000") && jsonO.has("data")) {
                        jsonObject = jsonO.getJSONObject("data");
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
            if (values[0] == 1) {
                if (type.equals("0")) {
                    jiazai_layout.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }
            jiazai_layout.setVisibility(View.GONE);
            pull_reshview.onPullDownRefreshComplete();
            pull_reshview.onPullUpRefreshComplete();
            pull_expandable_rfreshview.onPullDownRefreshComplete();
            if (result) {
                if (Constants.API_LEVEL_11) {
                    new BoutiqueCourseTask().executeOnExecutor(Constants.exec);
                } else {
                    new BoutiqueCourseTask().execute();
                }
                temList.clear();
                four_circle_lists.clear();
                temTeaCourses.clear();
                analysisData(jsonObject, type);
                pull_reshview.setVisibility(View.VISIBLE);
                pull_expandable_rfreshview.setVisibility(View.VISIBLE);
                if (type.equals("0") || type.equals("2")) {
                    mCache.put("main_cache", jsonObject);
                }
                load_fail_layout.setVisibility(View.GONE);
                showMainData(temList, temTeaCourses);
            } else {
                if (array.size() > 0) {
                    more_boutique_ly.setVisibility(View.VISIBLE);
                } else {
                    more_boutique_ly.setVisibility(View.GONE);
                }
                if (code.equals("2001") || code.equals("2004")) {
                    DialogUtil.restartLogin(getActivity());
                } else {
                    if (type.equals("0")) {
                        pull_reshview.setVisibility(View.GONE);
                        pull_expandable_rfreshview.setVisibility(View.GONE);
                        load_fail_view.setVisibility(View.VISIBLE);
                    } else {
                        load_fail_view.setVisibility(View.GONE);
                    }
                    load_fail_layout.setVisibility(View.VISIBLE);
                    if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                        network_set_layout.setVisibility(View.VISIBLE);
                    }
                }
            }
            mHasLoadedOnce = true;
        }
    }

    ArrayList<HashMap<String, String>> liveList = new ArrayList<HashMap<String, String>>();

    public class ViewHolder0 {
        RelativeLayout more_live_ly;
        GridView mylistview_livelesson;
    }

    public class ViewHolder1 {
        RelativeLayout more_boutique_ly;
        MyGridView boutique_gv;
        ImageView type_iv;
        TextView type_text;
        TextView more_tx;
    }

    public class ViewHolder2 {
        RelativeLayout more_boutique_ly;
        MyListView mylistview_boutique;
        ImageView type_iv;
        TextView type_text;
    }

    public class ViewHolder3 {
        RelativeLayout more_boutique_ly;
        MyListView mylistview_boutique;
        ImageView type_iv;
        TextView type_text;
    }

    class MainAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            int type = TYPE_10;
            if (position < arrayList.size()) {
                type = arrayList.get(position).getType();
            }
            return type;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder0 holder0 = null;
            ViewHolder1 holder1 = null;
            ViewHolder2 holder2 = null;
            ViewHolder3 holder3 = null;
            final int type = getItemViewType(position);
            if (convertView == null) {
                switch (type) {
                    case TYPE_0:
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_livelesson, null);
                        holder0 = new ViewHolder0();
                        holder0.more_live_ly = (RelativeLayout) convertView.findViewById(R.id.more_live_ly);
                        holder0.mylistview_livelesson = (GridView) convertView.findViewById(R.id.mylistview_livelesson);
                        convertView.setTag(holder0);
                        break;

                    case TYPE_2:
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_boutique_course, null);
                        holder2 = new ViewHolder2();
                        holder2.more_boutique_ly = (RelativeLayout) convertView.findViewById(R.id.more_boutique_ly);
                        holder2.mylistview_boutique = (MyListView) convertView.findViewById(R.id.mylistview_boutique);
                        holder2.type_iv = (ImageView) convertView.findViewById(R.id.type_iv);
                        holder2.type_text = (TextView) convertView.findViewById(R.id.type_text);
                        convertView.setTag(holder2);
                        break;
                    case TYPE_3:
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_boutique_course, null);
                        holder3 = new ViewHolder3();
                        holder3.more_boutique_ly = (RelativeLayout) convertView.findViewById(R.id.more_boutique_ly);
                        holder3.mylistview_boutique = (MyListView) convertView.findViewById(R.id.mylistview_boutique);
                        holder3.type_iv = (ImageView) convertView.findViewById(R.id.type_iv);
                        holder3.type_text = (TextView) convertView.findViewById(R.id.type_text);
                        convertView.setTag(holder3);
                        break;
                    case TYPE_5:
                    case TYPE_6:
                    case TYPE_7:
                    case TYPE_8:
                    case TYPE_9:
                    case TYPE_10:
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_boutique_grid_course, null);//一个列表一个布局文件item_boutique_grid_course
                        holder1 = new ViewHolder1();
                        holder1.more_boutique_ly = (RelativeLayout) convertView.findViewById(R.id.more_boutique_ly);
                        holder1.boutique_gv = (MyGridView) convertView.findViewById(R.id.boutique_gv);
                        holder1.type_iv = (ImageView) convertView.findViewById(R.id.type_iv);
                        holder1.type_text = (TextView) convertView.findViewById(R.id.type_text);
                        holder1.more_tx = (TextView) convertView.findViewById(R.id.more_tx);
                        convertView.setTag(holder1);
                        break;
                    case TYPE_11:
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_boutique_grid_course, null);// 资讯
                        holder1 = new ViewHolder1();
                        holder1.more_boutique_ly = (RelativeLayout) convertView.findViewById(R.id.more_boutique_ly);
                        holder1.boutique_gv = (MyGridView) convertView.findViewById(R.id.boutique_gv);
                        holder1.type_iv = (ImageView) convertView.findViewById(R.id.type_iv);
                        holder1.type_text = (TextView) convertView.findViewById(R.id.type_text);
                        holder1.more_tx = (TextView) convertView.findViewById(R.id.more_tx);
                        convertView.setTag(holder1);
                        break;
                    default:
                        break;
                }
            } else {
                switch (type) {
                    case TYPE_0:
                        holder0 = (ViewHolder0) convertView.getTag();
                        break;
                    case TYPE_2:
                        holder2 = (ViewHolder2) convertView.getTag();
                        break;
                    case TYPE_3:
                        holder3 = (ViewHolder3) convertView.getTag();
                        break;
                    case TYPE_5:
                    case TYPE_6:
                    case TYPE_7:
                    case TYPE_8:
                    case TYPE_9:
                    case TYPE_10:
                        holder1 = (ViewHolder1) convertView.getTag();
                        break;
                    case TYPE_11:
                        holder1 = (ViewHolder1) convertView.getTag();
                        break;
                    default:
                        break;
                }
            }

            switch (type) {
                case TYPE_0:
                    final ArrayList<HashMap<String, String>> lessonHashMaps = arrayList.get(position).getArrayList();
                    holder0.mylistview_livelesson.setAdapter(new ComLiveLessonAdapter(getActivity(), getActivity(), lessonHashMaps, imageLoader));
                    holder0.more_live_ly.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity().getApplicationContext(), LiveLesson_SeeMore_Activity.class);
                            startActivity(intent);
                        }
                    });
                    break;
                case TYPE_2:
                    holder2.type_iv.setVisibility(View.GONE);

                    holder2.type_text.setText("我的课程");
                    ArrayList<HashMap<String, String>> courseHashMaps2 = arrayList.get(position).getArrayList();

                    holder2.mylistview_boutique.setAdapter(new ComCourseAdapter(getActivity(), courseHashMaps2, imageLoader));
                    holder2.more_boutique_ly.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), My_Course_Activity.class);
                            intent.putExtra("type", 1);
                            startActivity(intent);
                        }
                    });

                    break;
                case TYPE_3:
                    holder3.type_iv.setVisibility(View.GONE);
                    holder3.type_text.setText("本科课程");
                    holder3.mylistview_boutique.setAdapter(new ComCourseAdapter(getActivity(), arrayList.get(position).getArrayList(), imageLoader));
                    holder3.more_boutique_ly.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), AllClassifyCourseActivity.class);
                            intent.putExtra("type", 2);
                            startActivity(intent);
                        }
                    });
                    break;
                case TYPE_5:
                case TYPE_6:
                case TYPE_7:
                case TYPE_8:
                case TYPE_9:
                case TYPE_10:
                    final MainEntity entity = arrayList.get(position);
                    holder1.type_iv.setVisibility(View.GONE);
                    holder1.type_text.setText(entity.getName());
                    holder1.more_tx.setVisibility(View.VISIBLE);
                    final ArrayList<HashMap<String, String>> courseHashMaps1 = arrayList.get(position).getArrayList();
                    holder1.boutique_gv.setAdapter(new ComGridCourseAdapter(getActivity(), courseHashMaps1, imageLoader, 0));
                    holder1.boutique_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            HashMap<String, String> hashMap = courseHashMaps1.get(position);
                            String courseId = hashMap.get("courseId");
                            String tree_name = hashMap.get("title");
                            String pic = hashMap.get("pic");
                            Intent intent = new Intent(getActivity(), VideoViewPlayingActivity.class);
                            intent.putExtra("flag", "online");
                            intent.putExtra("treeid", courseId);
                            intent.putExtra("tree_name", tree_name);
                            intent.putExtra("pic", pic);
                            intent.putExtra("publicCourse", hashMap.get("publicCourse"));
                            startActivity(intent);

                        }
                    });
                    holder1.more_boutique_ly.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (type >= 5) {
                                Intent intent = new Intent(getActivity(), AllKindsActivity.class);
                                intent.putExtra("GroupId", entity.getId());
                                intent.putExtra("major_name", entity.getName());
                                startActivity(intent);
                            }


                        }
                    });
                    break;

                case TYPE_11:
                    final MainEntity entity5 = arrayList.get(position);
                    holder1.type_iv.setVisibility(View.GONE);
                    holder1.type_text.setText(entity5.getName());
                    holder1.more_tx.setVisibility(View.VISIBLE);
                    final ArrayList<HashMap<String, String>> courseHashMaps5 = arrayList.get(position).getArrayList();
                    holder1.boutique_gv.setAdapter(new ComGridCourseAdapter(getActivity(), courseHashMaps5, imageLoader, 0));
                    holder1.boutique_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            String url = Constants.URLHeader + "/Content/Article/detailAction/id/"
                                    + courseHashMaps5.get(position).get("courseId") + "/code/all";
                            Intent intent = new Intent(getActivity(), TextView_Link_Activity.class);
                            intent.putExtra("web_url", url);
                            intent.putExtra("title", courseHashMaps5.get(position).get("title"));
                            startActivity(intent);

                        }
                    });
                    holder1.more_boutique_ly.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String allUrl = Constants.URLHeader + "/Content/Article/categoryAction/categoryCode/project";
                            Intent intent = new Intent(getActivity(), TextView_Link_Activity.class);
                            intent.putExtra("web_url", allUrl);
                            intent.putExtra("title", "资讯");
                            startActivity(intent);

                        }
                    });
                    break;
                default:
                    break;
            }

            return convertView;
        }
    }

    private TIMMessageListener msgListener = new TIMMessageListener() {

        @Override
        public boolean onNewMessages(List<TIMMessage> arg0) {
            LogWriter.d("RoleFragment onNewMessages msgListener");
            if (arg0 != null && arg0.size() > 0 && MyActivityManager.getInstance().getCurrentActivity()
                    .getClass().getSimpleName().equals("MainBottomTabPagerActivity")) {
                PushUtil.PushNotify(arg0.get(0), getActivity());
            }

            for (TIMMessage msg : arg0) {
                for (int i = 0; i < msg.getElementCount(); i++) {
                    Intent intent = new Intent();
                    Constants.TIMMessage = msg;
                    intent.setAction("com.coder.GK.activity.refreshchatlist");
                    getActivity().sendBroadcast(intent);
                }
            }
            UserInfoManagerNew.getInstance().UpdateUnreadMessage();

            return false;
        }
    };

    public class ViewHolderGroup {
        LinearLayout course_ly;
        ImageView course_img;
        TextView course_name_text;
        TextView study_money;
        TextView study_time;
        RelativeLayout ex_ly;
    }

    public class ViewHolderChild {
        RelativeLayout up_ly;
        RelativeLayout child_zong_ly;
        ImageView class_iv;
        TextView class_tx;
        TextView click_tx;
        View fenge_v;
    }

    class MainExpandableAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return teaCourses.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return teaCourses.get(groupPosition).getClassList().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return teaCourses.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return teaCourses.get(groupPosition).getClassList().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_main_group, null);
            ViewHolderGroup holderGroup = new ViewHolderGroup();

            View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.item_main_group, null);
            holderGroup.course_ly = (LinearLayout) view.findViewById(R.id.course_ly);
            holderGroup.course_img = (ImageView) view.findViewById(R.id.course_img);
            holderGroup.course_name_text = (TextView) view.findViewById(R.id.course_name_text);
            holderGroup.study_money = (TextView) view.findViewById(R.id.study_money);
            holderGroup.study_time = (TextView) view.findViewById(R.id.study_time);
            holderGroup.ex_ly = (RelativeLayout) view.findViewById(R.id.ex_ly);
            view1.setTag(holderGroup);
            holderGroup.study_time.setVisibility(View.GONE);
            final TeaCourse teaCourse = teaCourses.get(groupPosition);
            final String courseName = teaCourse.getCourseName();
            final String coursePic = teaCourse.getCoursePic();
            final String publicCourse = teaCourse.getPublicCourse();
            final String courseClassNum = teaCourse.getCourseClassNum();
            final String courseId = teaCourse.getCourseId();
            String isgroup = teaCourse.getIsgroup();
            holderGroup.course_name_text.setText(courseName);
            imageLoader.displayImage(coursePic, holderGroup.course_img, ImageLoaderOptions.courseOptions);
            holderGroup.study_money.setText(getResources().getString(R.string.tea_class) + courseClassNum + "个");
            if (!TextUtils.isEmpty(courseClassNum) && !courseClassNum.equals("0")) {
                if (isgroup.equals("0")) {
                    holderGroup.ex_ly.setVisibility(View.VISIBLE);
                } else {
                    holderGroup.ex_ly.setVisibility(View.VISIBLE);
                }
            } else {
                holderGroup.ex_ly.setVisibility(View.VISIBLE);
            }

            holderGroup.course_ly.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MyCourseBean bean = new MyCourseBean();
                    bean.setCourseId(courseId);
                    bean.setCourseName(courseName);
                    bean.setClassNum(courseClassNum);
                    bean.setPublicCourse(publicCourse);
                    bean.setPic(coursePic);
                    Intent intent = new Intent(getActivity(), CourseDetailTeacherActivity.class);
                    intent.putExtra("Bean", bean);
                    if (teaCourse.getType().equals("train")) {
                        intent.putExtra("type", "train");
                        intent.putExtra("timeLength", teaCourse.getTimeLength());
                        intent.putExtra("title", courseName);
                        intent.putExtra("publicCourse", publicCourse);
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("teacher", teaCourse.getTeachers().get(0).getNickname());
                    } else {
                        intent.putExtra("type", "normal");
                    }
                    startActivity(intent);
                }
            });

            holderGroup.ex_ly.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    my_ExpandableListView.expandGroup(groupPosition, true);
                    teaCourse.setIsgroup("1");
                    notifyDataSetChanged();
                }
            });

            return view;
        }

        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_main_child, null);
            ViewHolderChild holderChild = new ViewHolderChild();

            View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.item_main_child, null);
            holderChild.class_iv = (ImageView) view.findViewById(R.id.class_iv);
            holderChild.child_zong_ly = (RelativeLayout) view.findViewById(R.id.child_zong_ly);
            holderChild.class_tx = (TextView) view.findViewById(R.id.class_tx);
            holderChild.click_tx = (TextView) view.findViewById(R.id.click_tx);
            holderChild.up_ly = (RelativeLayout) view.findViewById(R.id.up_ly);
            holderChild.fenge_v = view.findViewById(R.id.fenge_v);
            view1.setTag(holderChild);

            final TeaCourse teaCourse = teaCourses.get(groupPosition);
            final String courseId = teaCourse.getCourseId();
            final String publicCourse = teaCourse.getPublicCourse();
            final ArrayList<HashMap<String, String>> classList = teaCourse.getClassList();
            HashMap<String, String> hashMap = classList.get(childPosition);
            final String classId = hashMap.get("id");
            final String className = hashMap.get("className");
            final String signInNumber = hashMap.get("signInNumber");
            holderChild.class_tx.setText(className);
            PublicUtils.SetClassImage(holderChild.class_iv, Integer.parseInt(classId));
            if (isLastChild) {
                holderChild.up_ly.setVisibility(View.VISIBLE);
                holderChild.fenge_v.setVisibility(View.GONE);
            } else {
                holderChild.up_ly.setVisibility(View.GONE);
                holderChild.fenge_v.setVisibility(View.VISIBLE);
            }
            holderChild.click_tx.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CourseClassBean bean = new CourseClassBean();
                    bean.setCourseId(Integer.parseInt(courseId));
                    bean.setPublicCourse(publicCourse);
                    bean.setId(Integer.parseInt(classId));
                    bean.setSignInNumber(signInNumber);
                    bean.setClassName(className);
                    bean.setTeachers(teaCourse.getTeachers());
                    Intent intent = new Intent(getActivity(), SignManageActivityNew.class);
                    intent.putExtra("bean", bean);
                    startActivityForResult(intent, 1);
                }
            });

            holderChild.up_ly.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    my_ExpandableListView.collapseGroup(groupPosition);
                    teaCourses.get(groupPosition).setIsgroup("0");
                    notifyDataSetChanged();
                }
            });

            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    //精品视频数据
    private boolean isPrepared;
    ArrayList<HashMap<String, String>> array = new ArrayList<HashMap<String, String>>();
    private void initData(JSONObject jsondata) throws JSONException {
        if (jsondata.has("banner")) {
            String jsonBanner = jsondata.getString("banner");
            if (!TextUtils.isEmpty(jsonBanner)) {
                JSONArray jsonArray = new JSONArray(jsonBanner);
                arraylist_carousel.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String title = jsonObject.getString("title");//title 中文
                    String img = jsonObject.getString("img");//图片地址
                    String url = jsonObject.getString("url");
                    hashMap.put("title", title);
                    hashMap.put("img", img);
                    hashMap.put("url", url);
                    arraylist_carousel.add(hashMap);
                }
            }
        }
    }

    /**
     * 判断布局总体，两个大小点，圆点大小设置
     */
    private void judgeBannerLayoutTotal() {
        // 先移除布局中的其他所以子view
        if (viewGroup.getChildCount() != 0) {
            viewGroup.removeAllViews();
        }

        // 修饰点
        imageViewpoints = new ImageView[arraylist_carousel.size()];
        for (int i = 0; i < imageViewpoints.length; i++) {
            imageViewpoints[i] = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, (int) getResources().getDimension(R.dimen.woying_6_dip), 0);
            params.weight = 1;

            imageViewpoints[i].setLayoutParams(params);
            if (i == 0) {
                imageViewpoints[i].setBackgroundResource(R.drawable.bannerblack);
            } else {
                imageViewpoints[i].setBackgroundResource(R.drawable.bannerwhite);
            }
            viewGroup.addView(imageViewpoints[i]);
        }

        //View Pager
        if (arraylist_carousel.size() == 1) {
            viewpager.setAdapter(
                    new ImagePagerAdapter(getActivity(), arraylist_carousel, handler).setInfiniteLoop(false));
        } else {
            viewpager.setAdapter(
                    new ImagePagerAdapter(getActivity(), arraylist_carousel, handler).setInfiniteLoop(true));
            viewpager.setInterval(5000);
            viewpager.startAutoScroll();
            viewpager.setCurrentItem(arraylist_carousel.size() * 10000);
            viewpager.setAutoScrollDurationFactor(5.0); // 这个地方控制滑动的速度
        }
        //动态改变图标 选中看看点变化
        viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
    }
    //页面切换时更新修饰点
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {

            int i = position % arraylist_carousel.size();

            for (int i1 = 0; i1 < imageViewpoints.length; i1++) {
                imageViewpoints[i].setBackgroundResource(R.drawable.bannerblack);
                if ((i) != i1) {
                    imageViewpoints[i1].setBackgroundResource(R.drawable.bannerwhite);
                }
            }

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    private class BoutiqueCourseTask extends AsyncTask<String, Integer, Boolean> {
        private JSONObject discoverData;

        @Override
        protected Boolean doInBackground(String... params) {
            boolean flag = false;
            publishProgress(1);
            // 这里获取发现页数据（轮播图）
            CCM_File_down_up cf = new CCM_File_down_up();
            String jsonStrDes;
            try {
                jsonStrDes = cf.read_Json_NoThread(Constants.BASE_URL
                        + "getDiscoverAction?deviceId=" + pu.getImeiNum() + "&bannerImgWidth=800" + "&mid=" + String.valueOf(pu.getUid())
                        + "&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret=" + pu.getOauth_token_secret());

                if (TextUtils.isEmpty(jsonStrDes)) {

                } else {
                    String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
                    JSONObject jsonO = new JSONObject(jsonStr);
                    String code = jsonO.getString("code");
                    Log.i("TAG-TAG", code + "**");

                    if (code.equals("1000") && jsonO.has("data")) {
                        mCache.put("discovery_cache", jsonO.getJSONObject("data"));
                        discoverData = jsonO.getJSONObject("data");
                        flag = true;
                    } else {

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
            if (getActivity() != null) {
                if (result) {
                    // 轮播图的列表由界面线程更新，轮播控件正在使用它
                    try {
                        initData(discoverData);// 初始化轮播图数据
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 刷新布局总体
                    if (arraylist_carousel.size() != 0) {
                        judgeBannerLayoutTotal();
                    }

                } else {
                    PublicUtils.makeToast(getActivity(), getResources().getString(R.string.net_not_good));
                }
            }

        }

    }

}
