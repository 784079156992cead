/*
 * Shows a list of live lessons. A background task fetches one page of up to 100 lessons from the
 * server, decodes the reply, parses the JSON into one string map per lesson, and hands the new
 * list to a list adapter on the main thread. The same task serves the first load, the retry button
 * and pull-down refresh, and it switches between the loading, failure, no-network, empty and list
 * views. Each row shows the cover, title, teacher, start time and status icons. Tapping a row
 * leads to login, an error dialog, or the live screen, depending on login state, IM login state
 * and, for some lessons, a Wi-Fi prompt.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.DialogUtil;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.MyBaseActivity;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.ReleaseImageLoaderBitMap;
import com.gk.women.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.qcloud.suixinbo.model.CurLiveInfo;
import com.tencent.qcloud.suixinbo.model.MySelfInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直播页面
 */
public class LiveLesson_SeeMore_Activity extends MyBaseActivity {

    /**
     * Created in onCreate after the first task starts. The task's main-thread callbacks only run
     * after onCreate returns, so the adapter exists by the time they use it.
     */
    private LiveLesson_Adapter adapter;
    private PullToRefreshListView pullListView;
    private ListView listView;
    private ImageView back_title_button;
    private TextView title;
    /**
     * Holds the rows the adapter reads. Each task replaces it as a whole, by reference, on the
     * main thread in onPostExecute. It is never changed in place, so the adapter always sees one
     * complete result.
     */
    private List<Map<String, String>> dataList;
    /**
     * Gives access to the stored login flags, user id, OAuth tokens and device id that are used
     * for requests and click routing.
     */
    private PublicUtils pu;
    private ImageLoader imageLoader;
    /**
     * Installed as the image loader's default loading listener in onCreate, so it applies to every
     * displayImage call made in the adapter.
     */
    private ReleaseImageLoaderBitMap releaseImageLoaderBitMap;
    private Button load_fail_button;
    private RelativeLayout network_set_layout;
    /**
     * Loading, load-failure and no-data panels. Only one of them, or the list, is meant to be
     * visible at a time; the task callbacks and setNetFailGone/setNetFailVisible switch them.
     */
    private LinearLayout jiazai_layout, load_fail_layout, no_info_layout;
    private ImageView no_info_img;
    private int page = 1;
    private int totalpage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: initView must run before anything touches the views, and dataList
        // must be non-null before the adapter can be asked for a count.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pull_refresh_list);
        initView();
        pu = new PublicUtils(this);
        imageLoader = ImageLoader.getInstance();
        releaseImageLoaderBitMap = new ReleaseImageLoaderBitMap();
        // Sets the listener globally on the shared ImageLoader singleton, not only for this
        // screen.
        imageLoader.setDefaultLoadingListener(releaseImageLoaderBitMap);
        dataList = new ArrayList<>();
        title.setText("直播");
        initListener();
        // Starts the first load with refresh=true, so the full-screen loading layout shows instead
        // of the pull-to-refresh header.
        startAsyncTask();
        adapter = new LiveLesson_Adapter();
        listView.setAdapter(adapter);
    }

    /**
     * Looks up every view used later and sets the empty-state image once. listView is the inner
     * ListView of the pull-to-refresh wrapper, and the adapter is attached to it.
     */
    private void initView() {
        back_title_button = (ImageView) findViewById(R.id.leftImage);
        title = (TextView) findViewById(R.id.title);
        pullListView = (PullToRefreshListView) findViewById(R.id.pullListView);
        jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
        network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
        load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
        load_fail_button = (Button) findViewById(R.id.load_fail_button);
        no_info_layout = (LinearLayout) findViewById(R.id.no_info_layout);
        no_info_img = (ImageView) findViewById(R.id.no_info_img);
        no_info_img.setImageResource(R.drawable.no_info_videolesson);
        listView = pullListView.getRefreshableView();
    }

    /**
     * Used for a full load: it shows the loading layout while the request runs. Compare refresh(),
     * which passes false.
     */
    public void startAsyncTask() {
        new LiveLesson_AsyncTask(true).executeOnExecutor(Constants.exec);
    }

    /**
     * Wires the back arrow, the retry button, pull-down refresh and the network settings shortcut.
     * Pull-up does nothing because every request asks for page 1 with 100 items.
     */
    private void initListener() {
        back_title_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        load_fail_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the list container again before the retry. The new task then shows the
                // loading layout, and its result decides the final state.
                setNetFailGone();
                new LiveLesson_AsyncTask(true).executeOnExecutor(Constants.exec);
            }
        });
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down starts a task with refresh=false. Only the pull header shows progress,
                // and onPostExecute closes it with onPullDownRefreshComplete.
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        network_set_layout.setOnClickListener(new View.OnClickListener() {
                                                  @Override
                                                  public void onClick(View v) {
                                                      // Constants.API_LEVEL_11 chooses which system
                                                      // settings screen opens: general settings when set,
                                                      // otherwise wireless settings.
                                                      if (Constants.API_LEVEL_11) {
                                                          startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                                                      } else {
                                                          startActivity(new Intent(
                                                                  android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                                                      }
                                                  }
                                              }
        );
    }

    /**
     * Fires a new task on Constants.exec without cancelling any task still running. Whichever task
     * finishes last sets dataList.
     */
    public void refresh() {
        new LiveLesson_AsyncTask(false).executeOnExecutor(Constants.exec);
    }

    /**
     * Hides the loading and failure panels and shows the list container. The retry button uses it.
     */
    private void setNetFailGone() {
        jiazai_layout.setVisibility(View.GONE);
        pullListView.setVisibility(View.VISIBLE);
        load_fail_layout.setVisibility(View.GONE);
    }

    /**
     * Hides the loading layout and the list and shows the failure panel. It is the opposite of
     * setNetFailGone.
     */
    private void setNetFailVisible() {
        jiazai_layout.setVisibility(View.GONE);
        pullListView.setVisibility(View.GONE);
        load_fail_layout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 is what the row click handlers pass to startActivityForResult when they
        // open VideoLiveActivity. Result codes 6013 and 6014 both lead to the same error dialog.
        if (requestCode == 10 && resultCode == 6013) {
            DialogUtil.showErrDialog(this);
        } else if (requestCode == 10 && resultCode == 6014) {
            DialogUtil.showErrDialog(this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stats calls are paired: onResume here and onPause below, both after the matching
        // super call.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * Loads the whole live list off the main thread and applies it on the main thread. It returns
     * true only when the server answers with code "1000" and every item parses. An empty reply,
     * any other code, or any exception returns false.
     */
    private class LiveLesson_AsyncTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * True for the first load and retries, which show the full-screen loading layout. False
         * for pull-down refresh, which relies on the pull header.
         */
        private boolean refresh;
        /**
         * Filled in doInBackground and handed over as the new dataList in onPostExecute. If
         * parsing throws partway through, it keeps the items added before the error.
         */
        private List<Map<String, String>> resultData;
        /**
         * Server message for a non-"1000" code. It stays null otherwise, and onPostExecute then
         * shows the generic network message.
         */
        private String msg;
        /**
         * Starts as "" rather than null so the code.equals checks in onPostExecute are safe when
         * the request fails before a code is read.
         */
        String code = "";

        /**
         * Each task gets its own empty result list, so overlapping tasks never write into the same
         * list.
         */
        private LiveLesson_AsyncTask(boolean refresh) {
            this.resultData = new ArrayList<Map<String, String>>();
            this.refresh = refresh;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean flag = true;
            // Posts progress value 1 to the main thread; onProgressUpdate uses it to show the
            // loading layout on full loads.
            publishProgress(1);

            try {
                CCM_File_down_up downUtil = new CCM_File_down_up();
                // The request URL carries the user id, OAuth token and secret, and device id from
                // PublicUtils. It is fixed to page=1 and pageNum=100, so at most the first 100
                // lessons the server returns are shown.
                String jsonStrDes = downUtil.read_Json_NoThread(Constants.BASE_URL + "getAllLiveListAction?&mid=" + pu.getUid()
                        + "&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret=" + pu.getOauth_token_secret() + "&page=1&pageNum=100&deviceId=" + pu.getImeiNum());
                // A null or empty body counts as failure without parsing. code stays "", so no
                // re-login is triggered.
                if (!TextUtils.isEmpty(jsonStrDes)) {
                    // The body is passed through Decrypt_Utils.decode before parsing, so the JSON
                    // is only readable after this step.
                    String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
                    JSONObject jsonO;
                    jsonO = new JSONObject(jsonStr);
                    // getString throws if "code" is missing; the catch below turns that into a
                    // failed load.
                    code = jsonO.getString("code");
                    // Only "1000" counts as success. Any other code records the server's msg and
                    // fails, and 2001 or 2004 later force a re-login.
                    if (code.equals("1000")) {

                        // A success reply without "data" still succeeds, with an empty list, which
                        // shows the no-data panel.
                        if (jsonO.has("data")) {
                            String jsonDec = jsonO.getString("data");
                            JSONArray jsonArray = new JSONArray(jsonDec);
                            // Each array element becomes one map. Every field is read with
                            // getString, so a single missing key throws a JSONException and fails
                            // the whole load.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                HashMap<String, String> hashMap = new HashMap<String, String>();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Values are kept as strings whatever their JSON type, because the
                                // adapter reads everything as strings and parses numbers itself
                                // (readyStartTime, roomId).
                                String liveLessonId = jsonObject.getString("id");
                                String liveTitle = jsonObject.getString("liveTitle");
                                String courseId = jsonObject.getString("courseId");
                                String publicCourse = jsonObject.getString("publicCourse");
                                String createUid = jsonObject.getString("createUid");
                                String point = jsonObject.getString("point");
                                String liveUrl = jsonObject.getString("liveUrl");//直播地址
                                String liveStatus = jsonObject.getString("liveStatus");//直播课状态    1直播中
                                String aboutBegin = jsonObject.getString("aboutBegin");//直播课是否 即将开始    1是
                                String readyStartTime = jsonObject.getString("readyStartTime");//直播开始时间
                                String readyEndTime = jsonObject.getString("readyEndTime");//直播结束时间
                                String identifier = jsonObject.getString("identifier");
                                String roomId = jsonObject.getString("roomId");//房间号
                                String chatRoomId = jsonObject.getString("chatRoomId");//聊天室 id
                                String chatRoomStatus = jsonObject.getString("chatRoomStatus");
                                String teacher = jsonObject.getString("teacher");//主播名称
                                String coverImage = jsonObject.getString("coverImage");//封面图
                                String courseTitle = jsonObject.getString("courseTitle");//直播课所属课程

                                hashMap.put("liveLessonId", liveLessonId);//直播 id
                                hashMap.put("liveTitle", liveTitle);//直播课名称
                                hashMap.put("courseId", courseId);//课程id
                                hashMap.put("createUid", createUid);//直播创建人id
                                hashMap.put("liveUrl", liveUrl);//直播地址
                                hashMap.put("publicCourse", publicCourse);//直播类型
                                hashMap.put("liveStatus", liveStatus);//直播状态
                                hashMap.put("aboutBegin", aboutBegin);//直播即将开始        1 即将开始
                                hashMap.put("readyStartTime", readyStartTime);//直播开始时间
                                hashMap.put("readyEndTime", readyEndTime);//直播结束时间
                                hashMap.put("chatRoomStatus", chatRoomStatus);//聊天室状态
                                hashMap.put("identifier", identifier);//主播标识
                                hashMap.put("roomId", roomId);//房间号
                                hashMap.put("chatRoomId", chatRoomId);//聊天室id
                                hashMap.put("teacher", teacher);//主讲老师
                                hashMap.put("coverImage", coverImage);//封面图
                                hashMap.put("courseTitle", courseTitle);//所属课程名称
                                hashMap.put("point", point);
                                // Rows keep server order; nothing is sorted or deduplicated.
                                resultData.add(hashMap);
                            }
                        }

                    } else {
                        // optString returns "" when "msg" is absent, and the empty check in
                        // onPostExecute then falls back to the generic toast.
                        msg = jsonO.optString("msg");
                        flag = false;
                    }
                } else {
                    // An empty body is treated like a network failure: msg stays null, so the
                    // generic network message is shown.
                    flag = false;
                }
            } catch (Exception e) {
                // Any exception, whether network, decoding or JSON, ends the load as failed. It is
                // only logged, not rethrown.
                e.printStackTrace();
                flag = false;
            }
            return flag;
        }

        /**
         * Runs on the main thread after publishProgress(1). Pull-down refreshes skip the
         * full-screen loader because the pull header already shows progress.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int type = values[0];
            if (type == 1) {
                if (refresh) {
                    jiazai_layout.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Runs on the main thread. It swaps in the new rows, ends both loading indicators and
         * refreshes the adapter before choosing among the list, empty, failure and
         * network-settings views.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Skips all view work if the activity is closing, so a late reply does not update a
            // screen that is going away.
            if (!isFinishing()) {
                // dataList is replaced in both outcomes. On failure it holds whatever was parsed
                // before the error, usually nothing, and the list is hidden below.
                dataList = resultData;
                jiazai_layout.setVisibility(View.GONE);
                // Called for every task. For a full load no pull was in progress.
                pullListView.onPullDownRefreshComplete();
                adapter.notifyDataSetChanged();
                if (result) {
                    network_set_layout.setVisibility(View.GONE);
                    load_fail_layout.setVisibility(View.GONE);
                    // Example: code "1000" with an empty data array gives a list of size 0, so the
                    // no-data image shows instead of the list.
                    if (dataList.size() == 0) {
                        no_info_layout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        no_info_layout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Codes 2001 and 2004 set the stored login flag to "0" and open the re-login
                    // dialog. The failure panel and toast below still run.
                    if (code.equals("2001") || code.equals("2004")) {
                        pu.setIsLogin("0");
                        DialogUtil.restartLogin(LiveLesson_SeeMore_Activity.this);
                    }
                    listView.setVisibility(View.GONE);
                    load_fail_layout.setVisibility(View.VISIBLE);
                    // The network-settings shortcut appears only when no network is available. A
                    // server error on a working connection shows just the failure panel.
                    if (!NetworkUtil.isNetworkAvailable(LiveLesson_SeeMore_Activity.this)) {
                        network_set_layout.setVisibility(View.VISIBLE);
                    }
                    // A server msg, when present, is shown as the toast. Otherwise the generic
                    // network-unavailable string is shown.
                    if (TextUtils.isEmpty(msg)) {
                        Toast.makeText(LiveLesson_SeeMore_Activity.this, getResources().getString(R.string.net_inAvailable),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LiveLesson_SeeMore_Activity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }


    /**
     * Reads dataList directly on each call, so after a task replaces the list,
     * notifyDataSetChanged is enough to redraw from the new maps.
     */
    private class LiveLesson_Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Zero before the first result arrives, because onCreate sets dataList to an empty
            // list.
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id. Ids are not stable across refreshes.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled. Every view state set below (icons, visibility, click listener) is
            // reset for each row, so a reused view does not keep the previous lesson's state.
            if (convertView == null) {
                convertView = LayoutInflater.from(LiveLesson_SeeMore_Activity.this).inflate(R.layout.item_livelesson_type, null);
            }
            // Every map comes from doInBackground, where each key was filled with a non-null
            // getString result. That is why the equals calls on liveStatus and aboutBegin below
            // cannot meet null.
            final Map<String, String> liveLessonMap = dataList.get(position);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.course_img);
            // 直播状态图标
            ImageView type_image = (ImageView) convertView.findViewById(R.id.type_image);
            ImageView type_image1 = (ImageView) convertView.findViewById(R.id.type_image1);
            // The cover loads asynchronously with the shared course display options. The loader
            // targets the recycled ImageView, so a reused row gets the new lesson's image.
            imageLoader.displayImage(liveLessonMap.get("coverImage"), imageView, ImageLoaderOptions.courseOptions);
            TextView className = (TextView) convertView.findViewById(R.id.course_name_text);
            TextView name= (TextView) convertView.findViewById(R.id.teacher_name);
            TextView time = (TextView) convertView.findViewById(R.id.study_time);
            TextView textPoint = (TextView) convertView.findViewById(R.id.point);
            final String liveLessonId = liveLessonMap.get("liveLessonId");
            final String liveTitle = liveLessonMap.get("liveTitle");
            final String courseId = liveLessonMap.get("courseId");
            final String liveUrl = liveLessonMap.get("liveUrl");
            final String publicCourse = liveLessonMap.get("publicCourse");
            final String createUid = liveLessonMap.get("createUid");
            final String liveStatus = liveLessonMap.get("liveStatus");
            final String aboutBegin = liveLessonMap.get("aboutBegin");
            final String readyStartTime = liveLessonMap.get("readyStartTime");
            String courseTitle = liveLessonMap.get("courseTitle");
            String point = "积分："+liveLessonMap.get("point");
            textPoint.setVisibility(View.GONE);
            // Status icons are set in this order. When both liveStatus and aboutBegin are "1", the
            // about-to-begin icon (type_image1) wins because type_image is hidden afterwards. Any
            // other row shows the not-started icon of a fresh row.
            type_image.setImageResource(R.drawable.live_no_start);
            type_image.setVisibility(View.VISIBLE);
            type_image1.setVisibility(View.GONE);
            // Example: liveStatus "1" and aboutBegin "0" show the play icon in type_image. With
            // aboutBegin "1" that icon is then hidden.
            if(liveStatus.equals("1")){
                type_image.setImageDrawable(getResources().getDrawable(R.drawable.video_big_play));
                type_image1.setVisibility(View.GONE);
            }
            if(aboutBegin.equals("1")){
                type_image.setVisibility(View.GONE);
                type_image1.setVisibility(View.VISIBLE);
            }
            final String identifier = liveLessonMap.get("identifier");
            final String roomId = liveLessonMap.get("roomId");
            final String chatRoomId = liveLessonMap.get("chatRoomId");
            final String readyEndTime = liveLessonMap.get("readyEndTime");
            final String chatRoomStatus = liveLessonMap.get("chatRoomStatus");
            final String teacherName = "讲师: "+liveLessonMap.get("teacher");

            // Start times are shown in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            className.setText(liveTitle);
            name.setText(teacherName);
            // readyStartTime is in seconds and is multiplied by 1000 for Date. Example: "60"
            // becomes 60000 ms. A non-numeric value throws NumberFormatException here and the row
            // cannot be drawn.
            Long readyStart = Long.valueOf(readyStartTime);
            String startTime = "直播时间: "+sdf.format(new Date(readyStart * 1000L));
            time.setText(startTime);
            // A click handler is attached only when both liveStatus and aboutBegin are non-empty.
            // "1" for aboutBegin selects the Wi-Fi confirmation path; any other value opens the
            // live screen directly. A recycled row drops the listener of the lesson it showed.
            convertView.setOnClickListener(null);
            if (!TextUtils.isEmpty(liveStatus)){
                if (!TextUtils.isEmpty(aboutBegin)){
                    if (TextUtils.equals(aboutBegin, "1")) {
                        // Path for lessons marked about to begin: logged-in users on a non-Wi-Fi
                        // network must confirm in a dialog before the live screen opens.
                        convertView.setOnClickListener(new View.OnClickListener() {
                                                           @Override
                                                           public void onClick(View v) {
                                                               // A non-empty login flag from PublicUtils takes the
                                                               // logged-in path. An empty one goes straight to
                                                               // LoginActivity with the lesson details.
                                                               if (!TextUtils.isEmpty(pu.getIsLogin())) {
                                                                   // The dialog only appears off Wi-Fi. On Wi-Fi the
                                                                   // else branch opens the live screen without asking.
                                                                   if (!NetworkUtil.isWifiNetwork(LiveLesson_SeeMore_Activity.this)) {
                                                                       AlertDialog.Builder builder = new AlertDialog.Builder(LiveLesson_SeeMore_Activity.this);
                                                                       builder.setTitle(getResources().getString(R.string.dialog_livelesson_prompt));
                                                                       builder.setMessage(getResources().getString(R.string.no_wifi_to_flow));
                                                                       builder.setPositiveButton(getResources().getString(R.string.password_dialog_ensure), new DialogInterface.OnClickListener() {
                                                                           @Override
                                                                           public void onClick(DialogInterface dialog, int which) {
                                                                               // Stores that the user accepted playback without
                                                                               // Wi-Fi, then repeats the login checks before
                                                                               // launching.
                                                                               pu.setWifiClose(true);
                                                                               if (!TextUtils.isEmpty(pu.getIsLogin())) {
                                                                                   // Without an IM login the error dialog is shown
                                                                                   // instead of the live screen.
                                                                                   if (!pu.getIsImLogin()){
                                                                                       DialogUtil.showErrDialog(LiveLesson_SeeMore_Activity.this);
                                                                                   }else {
                                                                                       Intent intent = new Intent(LiveLesson_SeeMore_Activity.this, VideoLiveActivity.class);
                                                                                       intent.putExtra("liveLessonId", liveLessonId);
                                                                                       intent.putExtra("createUid", createUid);
                                                                                       intent.putExtra("publicCourse", publicCourse);
                                                                                       intent.putExtra("courseId", courseId);
                                                                                       intent.putExtra("isLive", true);
                                                                                       intent.putExtra("liveUrl", liveUrl);
                                                                                       intent.putExtra("aboutBegin", aboutBegin);
                                                                                       intent.putExtra("liveTitle", liveTitle);
                                                                                       intent.putExtra("chatRoomStatus", chatRoomStatus);
                                                                                       intent.putExtra("id_status", 0);
                                                                                       // Sets the viewer role (0) and the host identifier
                                                                                       // and room number in shared static state before the
                                                                                       // launch. The same value 0 is also passed as the
                                                                                       // id_status extra.
                                                                                       MySelfInfo.getInstance().setIdStatus(0);
                                                                                       CurLiveInfo.setHostID(identifier);
                                                                                       // roomId must be a decimal integer string. Otherwise
                                                                                       // parseInt throws here, after the host id is already
                                                                                       // set and before the live screen starts.
                                                                                       CurLiveInfo.setRoomNum(Integer.parseInt(roomId));
                                                                                       intent.putExtra("chatRoomId", chatRoomId);
                                                                                       // Request code 10 ties the result back to
                                                                                       // onActivityResult, where result codes 6013 and 6014
                                                                                       // show an error dialog.
                                                                                       startActivityForResult(intent, 10);
                                                                                   }
                                                                               } else {
                                                                                   Intent intent = new Intent(LiveLesson_SeeMore_Activity.this, LoginActivity.class);
                                                                                   startActivity(intent);
                                                                               }
                                                                           }
                                                                       });
                                                                       builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                                           @Override
                                                                           public void onClick(DialogInterface dialog, int which) {
                                                                               // Cancel stores the refusal and closes the dialog
                                                                               // without opening anything.
                                                                               pu.setWifiClose(false);
                                                                               dialog.dismiss();
                                                                           }
                                                                       });
                                                                       AlertDialog dlg = builder.create();
                                                                       dlg.show();
                                                                   } else {
                                                                       // Wi-Fi path: the same IM-login check and
                                                                       // live-screen launch as the confirm button, without
                                                                       // the prompt.
                                                                       if (!TextUtils.isEmpty(pu.getIsLogin())) {
                                                                           if (!pu.getIsImLogin()){
                                                                               DialogUtil.showErrDialog(LiveLesson_SeeMore_Activity.this);
                                                                           }else {
                                                                               Intent intent = new Intent(LiveLesson_SeeMore_Activity.this, VideoLiveActivity.class);
                                                                               intent.putExtra("liveLessonId", liveLessonId);
                                                                               intent.putExtra("createUid", createUid);
                                                                               intent.putExtra("publicCourse", publicCourse);
                                                                               intent.putExtra("courseId", courseId);
                                                                               intent.putExtra("isLive", true);
                                                                               intent.putExtra("liveUrl", liveUrl);
                                                                               intent.putExtra("aboutBegin", aboutBegin);
                                                                               intent.putExtra("liveTitle", liveTitle);
                                                                               intent.putExtra("chatRoomStatus", chatRoomStatus);
                                                                               intent.putExtra("id_status", 0);
                                                                               MySelfInfo.getInstance().setIdStatus(0);
                                                                               CurLiveInfo.setHostID(identifier);
                                                                               CurLiveInfo.setRoomNum(Integer.parseInt(roomId));
                                                                               intent.putExtra("chatRoomId", chatRoomId);
                                                                               startActivityForResult(intent, 10);
                                                                           }
                                                                       } else {
                                                                           Intent intent = new Intent(LiveLesson_SeeMore_Activity.this, LoginActivity.class);
                                                                           startActivity(intent);
                                                                       }
                                                                   }
                                                               } else {//未登录
                                                                   // Users who are not logged in go to LoginActivity.
                                                                   // This path passes isLive=false and no live URL or
                                                                   // title, unlike the other branch's login intent.
                                                                   Intent intent = new Intent(LiveLesson_SeeMore_Activity.this, LoginActivity.class);
                                                                   intent.putExtra("liveLessonId", liveLessonId);
                                                                   intent.putExtra("createUid", createUid);
                                                                   intent.putExtra("courseId", courseId);
                                                                   intent.putExtra("publicCourse", publicCourse);
                                                                   intent.putExtra("isLive", false);
                                                                   intent.putExtra("chatRoomStatus", chatRoomStatus);
                                                                   startActivity(intent);
                                                               }
                                                           }
                                                       }
                        );
                    } else {
                        // Path for lessons not marked about to begin: no Wi-Fi prompt. It only
                        // checks login and IM login before opening the live screen.
                        convertView.setOnClickListener(new View.OnClickListener() {
                                                           @Override
                                                           public void onClick(View v) {
                                                               if (!TextUtils.isEmpty(pu.getIsLogin())) {
                                                                   if (!TextUtils.isEmpty(pu.getIsLogin())) {
                                                                       if (!pu.getIsImLogin()){
                                                                           DialogUtil.showErrDialog(LiveLesson_SeeMore_Activity.this);
                                                                       }else {
                                                                           Intent intent = new Intent(LiveLesson_SeeMore_Activity.this, VideoLiveActivity.class);
                                                                           intent.putExtra("liveLessonId", liveLessonId);
                                                                           intent.putExtra("createUid", createUid);
                                                                           intent.putExtra("publicCourse", publicCourse);
                                                                           intent.putExtra("courseId", courseId);
                                                                           intent.putExtra("isLive", true);
                                                                           intent.putExtra("liveUrl", liveUrl);
                                                                           intent.putExtra("liveTitle", liveTitle);
                                                                           intent.putExtra("aboutBegin", aboutBegin);
                                                                           intent.putExtra("chatRoomStatus", chatRoomStatus);
                                                                           intent.putExtra("id_status", 0);
                                                                           MySelfInfo.getInstance().setIdStatus(0);
                                                                           CurLiveInfo.setHostID(identifier);
                                                                           CurLiveInfo.setRoomNum(Integer.parseInt(roomId));
                                                                           intent.putExtra("chatRoomId", chatRoomId);
                                                                           startActivityForResult(intent, 10);
                                                                       }
                                                                   } else {
                                                                       Intent intent = new Intent(LiveLesson_SeeMore_Activity.this, LoginActivity.class);
                                                                       startActivity(intent);
                                                                   }
                                                               } else {//未登录
                                                                   // The login intent here carries isLive=true with the
                                                                   // live URL and title, in addition to the ids.
                                                                   Intent intent = new Intent(LiveLesson_SeeMore_Activity.this, LoginActivity.class);
                                                                   intent.putExtra("liveLessonId", liveLessonId);
                                                                   intent.putExtra("createUid", createUid);
                                                                   intent.putExtra("courseId", courseId);
                                                                   intent.putExtra("publicCourse", publicCourse);
                                                                   intent.putExtra("isLive", true);
                                                                   intent.putExtra("liveUrl", liveUrl);
                                                                   intent.putExtra("liveTitle", liveTitle);
                                                                   intent.putExtra("chatRoomStatus", chatRoomStatus);
                                                                   startActivity(intent);
                                                               }
                                                           }
                                                       }
                        );
                    }
                }
            }
            // Rows with an empty liveStatus or aboutBegin keep the null listener set above, so
            // tapping them does nothing.
            return convertView;
        }
    }


    // 点击系统的返回键实现 Activity的返回
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press event finishes the activity; repeated events from a held key
        // go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
