/*
 * Shows a paged list of the user's published teaching courses, fetched from
 * getMyTeachingCourseAction and filtered by the private/public flag held in isCenter. Each load
 * runs in a Published_AsyncTask: doInBackground builds the request from PublicUtils credentials
 * and a page number, decodes and parses the reply into row maps, and onPostExecute either replaces
 * or appends to dataList before handing it to Published_Adapter. Loads are started by lazyLoad
 * when the view is first built, by the retry button, by pull-down (page 1), by pull-up (next page)
 * and by the onUpPrivate and onUpPublic callbacks. The fields page and totalpage are shared by all
 * of these and decide whether another page is requested.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.coder.kzxt.entity.MyCourseBean;
import com.coder.kzxt.pullrefresh.PullToRefreshBase;
import com.coder.kzxt.pullrefresh.PullToRefreshListView;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.MyPublicDialog;
import com.gk.women.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Teaching_Published_Fragment extends BaseFragment implements
        My_Teaching_Activity.OnUpdatePublishedListener {

    private LinearLayout view_load_netfail, jiazai_layout, load_fail_layout,
            no_info_layout;
    private RelativeLayout network_set_layout;
    private Button load_fail_button;
    private ImageView no_info_img;
    private TextView no_info_text;
    private PullToRefreshListView pullListView;
    private ListView listView;
    private Published_Adapter publishedAdapter;
    /**
     * Rows shown by the list, one map of string fields per course; a full reload swaps in a new
     * list object, while a load-more appends to the existing one.
     */
    private ArrayList<HashMap<String, String>> dataList;
    private Dialog progressDialog;
    private PublicUtils pu;
    /**
     * Page count from the last reply that carried totalPage; it stays 0 until one does, and
     * pull-up only requests another page while it is greater than page.
     */
    private int totalpage;
    /**
     * Last page requested; pull-up raises it before its task starts, and a failed load-more lowers
     * it again.
     */
    private int page = 1;

    /**
     * Root view cached across onCreateView calls, so the layout, adapter and rows survive the
     * fragment's view being recreated.
     */
    private View v;
    private String isCenter = "0"; // 0代表私有， 1 代表公开
    /**
     * Set once lazyLoad has started its first task; after that lazyLoad returns at once.
     */
    private boolean isPrepared;
    private boolean mHasLoadedOnce;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pu = new PublicUtils(getActivity());
        progressDialog = MyPublicDialog.createLoadingDialog(getActivity());
        dataList = new ArrayList<HashMap<String, String>>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the first call inflates, finds the views and triggers the initial load; later calls
        // reuse v as it is.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_livelessondetails,
                    container, false);
            initView();
            lazyLoad();
        }
        // Runs on every onCreateView; setting the listeners again replaces the earlier ones rather
        // than adding more.
        initListener();
        // A cached view may still be attached to the container from a previous creation, and
        // Android throws if a view with a parent is added to another, so it is detached first.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        return v;
    }

    @SuppressLint("InflateParams")
    private void initView() {

        pullListView = (PullToRefreshListView) v
                .findViewById(R.id.pullListView);

        pullListView.setScrollLoadEnabled(true);
        pullListView.setPullLoadEnabled(false);

        view_load_netfail = (LinearLayout) v
                .findViewById(R.id.view_load_netfail_lay);
        jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);

        network_set_layout = (RelativeLayout) v
                .findViewById(R.id.network_set_layout);
        network_set_layout.setVisibility(View.GONE);

        load_fail_layout = (LinearLayout) v.findViewById(R.id.load_fail_layout);
        load_fail_button = (Button) v.findViewById(R.id.load_fail_button);
        no_info_layout = (LinearLayout) v.findViewById(R.id.no_info_layout);
        no_info_img = (ImageView) v.findViewById(R.id.no_info_img);
        no_info_img.setImageResource(R.drawable.no_info_record);
        no_info_text = (TextView) v.findViewById(R.id.no_info_text);
        listView = pullListView.getRefreshableView();

    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        load_fail_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                load_fail_layout.setVisibility(View.GONE);
                // Retry starts over at page 1 as a non-load-more task, so a successful result
                // replaces the list instead of appending.
                page = 1;
                // On API 11 and above the task runs on the shared Constants.exec executor;
                // otherwise it uses plain execute.
                if (Constants.API_LEVEL_11) {
                    new Published_AsyncTask(false).executeOnExecutor(
                            Constants.exec, String.valueOf(page));
                } else {
                    new Published_AsyncTask(false).execute(String.valueOf(page));
                }
            }
        });

        pullListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Pull-down resets to page 1 and turns scroll loading back on, since a
                        // pull-up past the last page turns it off.
                        page = 1;
                        pullListView.setScrollLoadEnabled(true);
                        new Published_AsyncTask(false).execute(String
                                .valueOf(page));
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Example: with page 2 and totalpage 3, page becomes 3 and page 3 is
                        // fetched as a load-more; with page 3 and totalpage 3, no task runs and
                        // scroll loading is disabled.
                        if (totalpage > page) {
                            page = page + 1;
                            Log.i("test", "page=" + page);
                            new Published_AsyncTask(true).executeOnExecutor(
                                    Constants.exec, String.valueOf(page));
                        } else {
                            pullListView.setScrollLoadEnabled(false);
                        }
                    }
                });
    }

    @Override
    protected void lazyLoad() {
        // Returns early once a task has been started, or while the inherited isVisible flag is
        // false; otherwise it fetches the current page as a full load.
        if (isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        if (Constants.API_LEVEL_11) {
            new Published_AsyncTask(false).executeOnExecutor(Constants.exec,
                    String.valueOf(page));
        } else {
            new Published_AsyncTask(false).execute(String.valueOf(page));
        }
        isPrepared = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onUpPrivate() {
        // Switches the filter sent as publicCourse to "0" and reloads from page 1, clearing the
        // empty, failure and network views first; isCenter is read only when the task builds its
        // URL.
        isCenter = "0";
        page = 1;
        no_info_layout.setVisibility(View.GONE);
        load_fail_layout.setVisibility(View.GONE);
        network_set_layout.setVisibility(View.GONE);
        new Published_AsyncTask(false).executeOnExecutor(Constants.exec,
                String.valueOf(1));
    }

    @Override
    public void onUpPublic() {
        // Same as onUpPrivate but with the filter set to "1".
        isCenter = "1";
        page = 1;
        no_info_layout.setVisibility(View.GONE);
        load_fail_layout.setVisibility(View.GONE);
        network_set_layout.setVisibility(View.GONE);
        new Published_AsyncTask(false).executeOnExecutor(Constants.exec,
                String.valueOf(1));
    }

    /**
     * Binds each course map to an erji_layout row and opens CourseDetailTeacherActivity when a row
     * is tapped.
     */
    private class Published_Adapter extends BaseAdapter {
        private ArrayList<HashMap<String, String>> dataList;
        private ImageLoader imageLoader = ImageLoader.getInstance();

        public Published_Adapter(ArrayList<HashMap<String, String>> dataList) {
            this.dataList = dataList;
        }

        /**
         * Swaps in the list reference, needed because a full reload replaces the fragment's
         * dataList object instead of filling the old one.
         */
        public void setAdapterData(ArrayList<HashMap<String, String>> dataList) {
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, but every child view is looked up again and every field
            // rebound, so no state from the previous row carries over.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.erji_layout, null);
            }
            TextView course_name_text = (TextView) convertView
                    .findViewById(R.id.boutique_course_name);
            ImageView boutique_course_img = (ImageView) convertView
                    .findViewById(R.id.boutique_course_img);
            ImageView type_image = (ImageView) convertView
                    .findViewById(R.id.type_image);
            TextView text_teacher = (TextView) convertView
                    .findViewById(R.id.teacher);
            View fenge = convertView.findViewById(R.id.fenge);
            text_teacher.setVisibility(View.INVISIBLE);
            final TextView time_length = (TextView) convertView
                    .findViewById(R.id.time_length);
            final TextView jifen_text = (TextView) convertView
                    .findViewById(R.id.jifen_text);
            final HashMap<String, String> tempHash = dataList.get(position);
            // Each of these keys is written by the task for every row, so get never returns null
            // here; the row text is built from them, for example length "45" shows as "时长：45分钟 |
            // ", and a missing length ("") as "时长：分钟 | ".
            final String title = tempHash.get("title").trim();
            final String publicCourse = tempHash.get("publicCourse").trim();
            final String pic = tempHash.get("pic").trim();
            final String courseId = tempHash.get("courseId").trim();
            final String classNum = tempHash.get("classNum").trim();
            String point = "积分：" + tempHash.get("point");
            final String teacher = tempHash.get("teacher");
            final String type = tempHash.get("type");
            final String length = "时长：" + tempHash.get("length") + "分钟 | ";
            time_length.setText(length);
            jifen_text.setText(point);
            imageLoader.displayImage(pic, boutique_course_img,
                    ImageLoaderOptions.courseOptions);
            course_name_text.setText(title);
            // The divider is hidden only on the last row: with 3 rows, position 2 hides fenge
            // while positions 0 and 1 show it.
            if (position == dataList.size() - 1) {
                fenge.setVisibility(View.GONE);
            } else {
                fenge.setVisibility(View.VISIBLE);
            }
            type_image.setVisibility(View.VISIBLE);
            // Maps type to a badge: train, live and normal each pick a drawable, and any other
            // value hides the badge.
            if (type.equals("train")) {
                type_image.setImageResource(R.drawable.peixun);
            } else if (type.equals("live")) {
                type_image.setImageResource(R.drawable.zhibo);
            } else if (type.equals("normal")) {
                type_image.setImageResource(R.drawable.kecheng);
            } else {
                type_image.setVisibility(View.GONE);
            }
            // The listener captures this row's final values, so a recycled view opens the course
            // it is currently showing.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyCourseBean bean = new MyCourseBean();
                    bean.setCourseId(courseId);
                    bean.setCourseName(title);
                    bean.setClassNum(classNum);
                    bean.setPublicCourse(publicCourse);
                    bean.setPic(pic);
                    // Every row here is marked "published", matching the status filter in the
                    // request.
                    bean.setStatus("published");
                    Intent intent = new Intent(getActivity(),
                            CourseDetailTeacherActivity.class);
                    intent.putExtra("Bean", bean);
                    // Train courses also pass their title, length text, publicCourse, id and
                    // teacher as separate extras; every other type, live included, is sent with
                    // type "normal".
                    if (tempHash.get("type").equals("train")) {
                        intent.putExtra("type", "train");
                        intent.putExtra("timeLength", length);
                        intent.putExtra("title", title);
                        intent.putExtra("publicCourse", publicCourse);
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("teacher", teacher);
                    } else {
                        intent.putExtra("type", "normal");
                    }

                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * One fetch of one page: isload_more chooses between appending to the list and replacing it,
     * and Boolean true means a non-empty reply was parsed without an exception.
     */
    private class Published_AsyncTask extends AsyncTask<String, Integer, Boolean> {
        private boolean isload_more = false;
        private String msg;
        private ArrayList<HashMap<String, String>> tempData;

        /**
         * Every task has a fresh list of its own in tempData; doInBackground fills it and
         * onPostExecute reads it back.
         */
        private Published_AsyncTask(boolean isload_more) {
            this.isload_more = isload_more;
            tempData = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Progress value 1 reaches the UI thread before the network call, so the loading
            // layout appears for full loads.
            publishProgress(1);
            boolean flag;
            try {
                // Page size is fixed at 20, and page comes from params[0] as passed by the caller.
                String jsonStrDes = (new CCM_File_down_up())
                        .read_Json_NoThread(Constants.BASE_URL
                                + "getMyTeachingCourseAction?&mid="
                                + pu.getUid() + "&oauth_token="
                                + pu.getOauth_token() + "&oauth_token_secret="
                                + pu.getOauth_token_secret() + "&deviceId="
                                + pu.getImeiNum() + "&page=" + params[0]
                                + "&pageNum=20&status=published"
                                + "&publicCourse=" + isCenter);
                // An empty or null body counts as a failure without parsing anything, so msg stays
                // unset and the generic network toast is shown.
                if (!TextUtils.isEmpty(jsonStrDes)) {
                    String jsonStr = Decrypt_Utils
                            .decode("w2y0z1cx", jsonStrDes);
                    JSONObject jsonO = new JSONObject(jsonStr);
                    String code = jsonO.getString("code");
                    msg = jsonO.getString("msg");
                    // totalPage is optional; without it, totalpage keeps whatever the last reply
                    // set.
                    if (jsonO.has("totalPage"))
                        totalpage = jsonO.getInt("totalPage");
                    // Rows are built only for code "1000" with a data field; getString throws if
                    // any listed field is missing, which turns the whole load into a failure with
                    // no rows kept.
                    if (code.equals("1000") && jsonO.has("data")) {
                        String jsonDec = jsonO.getString("data");
                        if (!TextUtils.isEmpty(jsonDec)) {
                            JSONArray jsonData = new JSONArray(jsonDec);
                            for (int i = 0; i < jsonData.length(); i++) {
                                HashMap<String, String> hashMap = new HashMap<String, String>();
                                JSONObject jsonObject = jsonData
                                        .getJSONObject(i);

                                String title = jsonObject.getString("title");
                                String subtitle = jsonObject.getString("subtitle");
                                String price = jsonObject.getString("price");
                                String lessonNum = jsonObject.getString("lessonNum");
                                String studentNum = jsonObject.getString("studentNum");
                                String publicCourse = jsonObject
                                        .getString("publicCourse");
                                String pic = jsonObject.getString("pic");
                                String courseId = jsonObject.getString("courseId");
                                String classNum = jsonObject.getString("classNum");
                                String point = jsonObject.getString("point");
                                // length is optional and defaults to "" so the adapter's get never
                                // sees null.
                                if (jsonObject.has("length")) {
                                    String length = jsonObject.getString("length");
                                    hashMap.put("length", length);
                                } else {
                                    hashMap.put("length", "");
                                }
                                String type = jsonObject.getString("type");
                                hashMap.put("title", title);
                                hashMap.put("point", point);
                                hashMap.put("type", type);
                                hashMap.put("title", title);
                                hashMap.put("subtitle", subtitle);
                                hashMap.put("price", price);
                                hashMap.put("lessonNum", lessonNum);
                                hashMap.put("studentNum", studentNum);
                                hashMap.put("publicCourse", publicCourse);
                                hashMap.put("pic", pic);
                                hashMap.put("courseId", courseId);
                                hashMap.put("classNum", classNum);
                                tempData.add(hashMap);
                            }
                        }
                    } else if (code.equals("2004")) {
                        publishProgress(2);
                    } else if (code.equals("2001")) {
                        publishProgress(3);
                    }
                    // Any parsed reply counts as success even without code "1000"; a full load
                    // then replaces the list with an empty one and shows the no-info view.
                    flag = true;
                } else {
                    flag = false;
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
            // Runs on the UI thread; value 1 shows the loading layout only for full loads, leaving
            // the list in place during load-more.
            if (values[0] == 1) {
                if (!isload_more) {
                    jiazai_layout.setVisibility(View.VISIBLE);
                }
            } else if (values[0] == 2) {
                pu.clearUserInfo();
                Toast.makeText(
                        getActivity(),
                        getResources().getString(R.string.repeat_login_more),
                        Toast.LENGTH_LONG).show();
            } else if (values[0] == 3) {
                pu.clearUserInfo();
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.repeat_login),
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // After the fragment is detached there is no activity for views, resources or toasts,
            // so the result is dropped.
            if (getActivity() == null)
                return;
            jiazai_layout.setVisibility(View.GONE);
            if (isload_more && !result) {
                // A failed load-more gives its page back, so the next scroll asks for it again.
                page = page - 1;
            } else if (isload_more) {
                // Appends into the same list object the adapter already holds, so
                // notifyDataSetChanged below shows the new rows.
                dataList.addAll(tempData);
            } else if (result) {
                // A failed load keeps the rows shown. A successful non-load-more result replaces
                // the list object itself, so the adapter must be handed the new reference through
                // setAdapterData; notifyDataSetChanged alone would keep showing the old list.
                dataList = tempData;
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Example: after loading page 3 of 3, the list is told there is no more data; on page
            // 2 of 3 it is told there is.
            if (page == totalpage) {
                pullListView.setHasMoreData(false);
            } else {
                pullListView.setHasMoreData(true);
            }
            // Both refresh indicators are reset whichever gesture started the task.
            pullListView.onPullDownRefreshComplete();
            pullListView.onPullUpRefreshComplete();

            // On success the adapter is created once and after that only handed the current list
            // and notified.
            if (result) {
                load_fail_layout.setVisibility(View.GONE);
                if (publishedAdapter == null) {
                    publishedAdapter = new Published_Adapter(dataList);
                    listView.setAdapter(publishedAdapter);
                } else {
                    publishedAdapter.setAdapterData(dataList);
                    publishedAdapter.notifyDataSetChanged();
                }
                // An empty list after a successful load shows the no-info view with the
                // no_pu_course text.
                if (dataList.size() == 0) {
                    no_info_layout.setVisibility(View.VISIBLE);
                    no_info_text.setText(R.string.no_pu_course);
                } else {
                    no_info_layout.setVisibility(View.GONE);
                }
            } else {
                // On failure the rows already shown stay, the retry layout is shown, and the toast
                // uses the server's msg when one was parsed, otherwise the net_not_good string.
                load_fail_layout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(getActivity().getApplicationContext(), msg,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(),
                            getResources().getString(R.string.net_not_good),
                            Toast.LENGTH_SHORT).show();
                }
            }
            super.onPostExecute(result);
        }
    }
}
