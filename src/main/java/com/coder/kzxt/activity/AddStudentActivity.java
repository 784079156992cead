/*
 * Screen for adding students to a course class, with courseId, classId and publicCourse read from
 * the launching intent. Submit validates the typed text, joins the selected receiver class ids
 * into groupIds, and runs AddStudentAsyncTask, which sends everything to the server. On server
 * code 1000 the screen finishes with result 1004. Receivers are picked in SelectReceiveActivity
 * and read back from PublicUtils into receiveList, which the PublishAdapter lists three rows at a
 * time until down_load expands it.
 */
package com.coder.kzxt.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.MyBaseActivity;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.kzxt.views.MyListView;
import com.coder.kzxt.views.MyPublicDialog;
import com.gk.women.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AddStudentActivity extends MyBaseActivity {
    private TextView methodTitle, methods_third, title, rightText, select_number;
    private LinearLayout receive_ly, down_load;
    private EditText first_edit;
    private ImageView leftImage;
    private RelativeLayout select_ry;
    private MyListView list;

    private PublicUtils pu;
    /**
     * Shared by the activity and PublishAdapter; each map holds a "classId" used for submission
     * and a "title" shown in the row.
     */
    private ArrayList<HashMap<String, String>> receiveList;// 接收班级
    private PublishAdapter adapter;

    /**
     * Comma-joined class ids, rebuilt on every submit and read by the background task.
     */
    private String groupIds = "";
    private Dialog asyDialog;
    /**
     * Overwritten in onCreate by the "publicCourse" extra and sent to the server as the last
     * argument.
     */
    private String isCenter = "0";
    private int courseId;// 课程id
    private int classId;// 班级id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_student);

        leftImage = (ImageView) findViewById(R.id.leftImage);
        title = (TextView) findViewById(R.id.title);
        rightText = (TextView) findViewById(R.id.rightText);
        first_edit = (EditText) findViewById(R.id.first_edit);
        select_ry = (RelativeLayout) findViewById(R.id.select_ry);
        select_number = (TextView) findViewById(R.id.select_number);
        methodTitle = (TextView) findViewById(R.id.methodTitle);
        methods_third = (TextView) findViewById(R.id.methods_third);
        list = (MyListView) findViewById(R.id.hint_list);
        receive_ly = (LinearLayout) findViewById(R.id.receive_ly);
        down_load = (LinearLayout) findViewById(R.id.down_load);
        courseId = getIntent().getIntExtra("courseId", 0);
        classId = getIntent().getIntExtra("classId", 0);
        isCenter = getIntent().getStringExtra("publicCourse");

        title.setText(R.string.add_stus);
        rightText.setText(R.string.submit);
        rightText.setVisibility(View.VISIBLE);
        // receive_ly ends up hidden in both branches; the value "1" only changes the method title
        // text.
        if (isCenter.equals("1")) {
            methodTitle.setText(getResources().getString(R.string.method_two));
            receive_ly.setVisibility(View.GONE);
        } else {
            receive_ly.setVisibility(View.GONE);
        }

        receiveList = new ArrayList<HashMap<String, String>>();

        pu = new PublicUtils(AddStudentActivity.this);
        methods_third.setText(pu.getCourseClassImportMemberTip());

        list.setVisibility(View.VISIBLE);
        // The adapter starts with count -1, meaning no row cap, and receiveList is still empty, so
        // no rows appear yet.
        adapter = new PublishAdapter();
        list.setAdapter(adapter);

        onClick();
    }

    private void onClick() {

        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects a submit when the text is empty and no class is chosen, or when the text
                // contains the user's own phone or email. The isEmpty guards matter because
                // contains("") is always true.
                if (first_edit.getText().toString().equals("")
                        && receiveList.size() == 0) {

                    Toast.makeText(
                            AddStudentActivity.this,
                            getResources().getString(R.string.not_add_any_stu),
                            Toast.LENGTH_SHORT).show();
                } else if (first_edit.getText().toString().contains(pu.getPhone())
                        && !TextUtils.isEmpty(pu.getPhone())) {
                    // 不能导入自己,有自己号码
                    Toast.makeText(
                            AddStudentActivity.this,
                            getResources().getString(R.string.canot_add_self),
                            Toast.LENGTH_SHORT).show();
                } else if (first_edit.getText().toString()
                        .contains(pu.getEmail()) && !TextUtils.isEmpty(pu.getEmail())) {
                    // 不能导入自己,有自己邮箱
                    Toast.makeText(
                            AddStudentActivity.this,
                            getResources().getString(R.string.canot_add_self),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Cleared first so ids from an earlier submit can't leak into this one.
                    groupIds = "";
                    if (receiveList.size() != 0) {
                        StringBuffer groups = new StringBuffer();
                        for (HashMap<String, String> receive : receiveList) {
                            groups.append(receive.get("classId") + ",");
                        }
                        // Drops the trailing comma, e.g. ids 12 and 15 give "12,15," and then
                        // "12,15".
                        groupIds = groups.substring(0, groups.length() - 1);
                    }
                    // The trimmed text goes to the task as params[0] and runs on the shared
                    // Constants.exec executor.
                    new AddStudentAsyncTask().executeOnExecutor(Constants.exec, first_edit.getText().toString().trim());
                }

            }
        });
        select_ry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddStudentActivity.this,
                        SelectReceiveActivity.class);
                // Request code 1 is the one onActivityResult matches.
                startActivityForResult(intent, 1);
            }
        });

        down_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between collapsed and expanded: with 5 selected and 5 showing, the cap
                // drops to 3; with 3 showing, it rises to 5.
                if (receiveList == null) {
                    adapter.setCount(0);
                    down_load.setVisibility(View.GONE);
                } else if (adapter.getCount() == receiveList.size()) {
                    adapter.setCount(3);
                } else {
                    adapter.setCount(receiveList.size());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on result code 1 for request 1. The Intent data is ignored; the selection is
        // read from PublicUtils instead.
        if (requestCode == 1 && resultCode == 1) {
            receiveList.clear();
            receiveList.addAll(pu.getReceiveList());
            if (receiveList.size() != 0) {
                list.setVisibility(View.VISIBLE);
                select_number
                        .setText(receiveList.size() + "个已选");
                // More than three entries get the toggle and a cap of 3. For three or fewer, any
                // earlier cap is harmless because getCount takes the minimum.
                if (receiveList.size() > 3) {
                    down_load.setVisibility(View.VISIBLE);
                    adapter.setCount(3);
                } else {
                    down_load.setVisibility(View.GONE);
                }
            } else {
                list.setVisibility(View.GONE);
                down_load.setVisibility(View.GONE);
                // Empty selection: hides the list and toggle and shows the "none chosen" text.
                select_number.setText(getResources().getString(R.string.no_num)
                            + getResources().getString(R.string.choosed_num));
            }
            adapter.notifyDataSetChanged();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    class PublishAdapter extends BaseAdapter {
        /**
         * -1 means no cap; otherwise the row count is min(list size, count), e.g. 5 entries with
         * count 3 show 3 rows.
         */
        private int count = -1;

        public void setCount(int count) {
            this.count = count;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            int getCount;
            // A null list counts as zero rows, so a null receiveList never reaches getItem or
            // getView.
            if (receiveList == null) {
                getCount = 0;
            } else {
                getCount = receiveList.size();
                if (count != -1) {
                    getCount = Math.min(getCount, count);
                }
            }
            return getCount;
        }

        @Override
        public Object getItem(int position) {
            return receiveList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(AddStudentActivity.this)
                        .inflate(R.layout.publish_notification_item, null);
            }
            TextView receive_tx = (TextView) convertView
                    .findViewById(R.id.receive_tx);
            // Captured final so the delete removes this entry's map, not whatever sits at this
            // position later.
            final HashMap<String, String> hashMap = receiveList.get(position);
            receive_tx.setText(hashMap.get("title"));
            receive_tx.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final CustomNewDialog customDialog = new CustomNewDialog(
                            AddStudentActivity.this);
                    customDialog.setMessage(getResources().getString(
                            R.string.sure_to_delete));
                    customDialog.show();
                    customDialog.setRightClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            customDialog.cancel();
                            // remove(Object) drops the first map equal by contents to this one.
                            receiveList.remove(hashMap);
                            select_number.setText(receiveList.size()
                                    + getResources()
                                            .getString(R.string.choosed_num));
                            // Below four entries the toggle hides, matching the more-than-three
                            // rule in onActivityResult.
                            if (receiveList.size() < 4) {
                                down_load.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                    // Returns false, so the long press is reported as not consumed.
                    return false;
                }
            });

            return convertView;
        }

    }

    /**
     * 添加学生
     */
    private class AddStudentAsyncTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * Set on the background thread and read in onPostExecute for the failure message.
         */
        BaseResult beanResult;

        @Override
        protected Boolean doInBackground(String... params) {
            // Progress value 1 makes onProgressUpdate show the loading dialog on the UI thread.
            this.publishProgress(1);
            // Sends device IMEI, uid, OAuth token and secret, course and class ids, typed text,
            // the joined groupIds and isCenter to addClassMemberAction.
            String jsonStrDes = new CCM_File_down_up().AddStudentClass(
                    Constants.BASE_URL + "addClassMemberAction?",
                    pu.getImeiNum(), pu.getUid() + "", pu.getOauth_token(),
                    pu.getOauth_token_secret(), courseId + "", classId + "", params[0] + "", groupIds, isCenter);
            beanResult = PublicUtils.getJsonString(jsonStrDes);

            // Server code 1000 means success; any other code is reported as failure.
            if (beanResult.getCode() == 1000) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (values[0] == 1) {
                asyDialog = MyPublicDialog
                        .createLoadingDialog(AddStudentActivity.this);
                asyDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The loading dialog is shown only after progress 1, so it is checked before it is
            // cancelled.
            if (asyDialog != null && asyDialog.isShowing()) {
                asyDialog.cancel();
            }
            if (result) {
                // Tells the caller with result code 1004 that students were added.
                setResult(1004);
                finish();
                Toast.makeText(AddStudentActivity.this,
                        getResources().getString(R.string.add_success), Toast.LENGTH_SHORT).show();
            } else {
                // On failure, shows the server's message from the parsed result.
                Toast.makeText(AddStudentActivity.this, beanResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
