/*
 * Lists the students of a course or class, each row showing the avatar, name, gender icon, class
 * name and student number. Tapping the avatar opens Members_Of_ClassInfo_Activity for that user.
 * The kick-out button asks for confirmation and then runs RemoveAsyncTask. The transfer button
 * opens a dialog with a class spinner and then runs MoveStudentAsyncTask. Both tasks call the
 * server on Constants.exec behind a loading dialog; on code 1000 they drop the student from data,
 * set isRefresh and redraw, and otherwise they toast the server's message. Once a removal or move
 * succeeds, getIsRefresh reports it to the host.
 */
package com.coder.kzxt.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.kzxt.activity.Members_Of_ClassInfo_Activity;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.CourseClassBean;
import com.coder.kzxt.entity.StudentBean;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.kzxt.views.MyPublicDialog;
import com.gk.women.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StudentManageAdapter extends HolderBaseAdapter<StudentBean> {

    private Activity mContext;
    private ImageLoader imageLoader;
    private int courseId;
    private int classId;
    /**
     * Starts false and is only ever set to true, by a successful removal or move; this adapter
     * never sets it back to false.
     */
    private Boolean isRefresh;
    private List<CourseClassBean> courseClassList;
    /**
     * One field shared by every row's move dialog. The spinner writes it and MoveStudentAsyncTask
     * takes it when commit is tapped, so a move uses the last class picked in any dialog by then.
     */
    private int toClassId;
    private String isCenter;

    /**
     * data keeps the caller's list object itself, so students removed by the tasks also disappear
     * from the caller's list.
     */
    public StudentManageAdapter(Activity mContext, int courseId, int classId, List<StudentBean> data, List<CourseClassBean> courseClassList, String isCenter) {
        this.mContext = mContext;
        isRefresh = false;
        this.courseId = courseId;
        this.classId = classId;
        this.data = data;
        this.courseClassList = courseClassList;
        this.isCenter = isCenter;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public ViewHolder getViewHolder(View convertView, ViewGroup parent, int position) {
        final ViewHolder mViewHolder = HolderBaseAdapter.ViewHolder.get(
                mContext, convertView, parent, R.layout.item_studnet_manage);
        ImageView student_image = (ImageView) mViewHolder.findViewById(R.id.student_image);
        TextView student_name = (TextView) mViewHolder.findViewById(R.id.student_name);
        TextView student_login_account = (TextView) mViewHolder.findViewById(R.id.student_login_account);
        TextView student_school_id = (TextView) mViewHolder.findViewById(R.id.student_school_id);
        TextView fired_student = (TextView) mViewHolder.findViewById(R.id.fired_student);
        TextView transfer_student = (TextView) mViewHolder.findViewById(R.id.transfer_student);
        View view_line = mViewHolder.findViewById(R.id.view_line);
        ImageView gender = (ImageView) mViewHolder.findViewById(R.id.gender);
        final StudentBean bean = data.get(position);
        student_name.setText(bean.getUserName());

        // Any gender value other than "male", including an empty one, gets the female icon.
        if (bean.getGender().equals("male")) {
            gender.setImageResource(R.drawable.user_male);
        } else {
            gender.setImageResource(R.drawable.user_female);
        }

        student_school_id.setText(mContext.getResources().getString(R.string.classs) + ": " + bean.getClassName());
        student_login_account.setText(mContext.getResources().getString(R.string.stu_num) + ": " + bean.getStudNum());

        imageLoader.displayImage(bean.getUserFace(), student_image, ImageLoaderOptions.headerOptions);

        // Both branches set visibility explicitly, so a row built from a reused convertView never
        // keeps another row's state. With classId 0 there is no kick-out button and no divider, so
        // only transfer is offered.
        if (classId == 0) {
            fired_student.setVisibility(View.GONE);
            view_line.setVisibility(View.GONE);
        } else {
            fired_student.setVisibility(View.VISIBLE);
            view_line.setVisibility(View.VISIBLE);
        }

        student_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, Members_Of_ClassInfo_Activity.class);
                intent.putExtra("userid", bean.getUserId());
                intent.putExtra("publicCourse", isCenter);
                mContext.startActivity(intent);
            }
        });

        fired_student.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final CustomNewDialog dialog = new CustomNewDialog(mContext);
                dialog.setMessage(mContext.getResources().getString(R.string.confirm_kickedout) + bean.getUserName() + "吗？");
                dialog.show();
                // The confirm dialog is closed only when the removal succeeds, so after a failure
                // it stays open and can be tapped again.
                dialog.setRightClick(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final RemoveAsyncTask task = new RemoveAsyncTask(bean, dialog, isCenter);
                        task.executeOnExecutor(Constants.exec);
                    }
                });

            }
        });

        transfer_student.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final CustomNewDialog dialog = new CustomNewDialog(mContext, R.layout.dlg_move_student_class);
                TextView name = (TextView) dialog.findViewById(R.id.name);
                Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner);
                TextView cancle = (TextView) dialog.findViewById(R.id.cancle);
                TextView commit = (TextView) dialog.findViewById(R.id.commit);

                name.setText(PublicUtils.getHeiHuiString(mContext.getResources().getString(R.string.username) + "：", bean.getUserName()));

                // The selection listener below reads courseClassList at the picked position, so
                // this relies on the spinner showing that list in its own order.
                spinner.setAdapter(new SpinnerAdapter(mContext, courseClassList));
                dialog.show();
                cancle.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        toClassId = courseClassList.get(position).getId();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                commit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Building the task copies toClassId into the task's toClass field at this
                        // moment, on the UI thread.
                        final MoveStudentAsyncTask task = new MoveStudentAsyncTask(bean, dialog, isCenter);
                        task.executeOnExecutor(Constants.exec);
                    }
                });
            }
        });

        return mViewHolder;
    }

    /**
     * Lets the host learn after the fact whether any student left this list, so it can reload its
     * own data.
     */
    public boolean getIsRefresh() {
        return isRefresh;
    }


    /**
     * Removes one student from the course through removeUserCourseClassAction. The request sends
     * courseId, the student's user id and isCenter, along with the device and login values read
     * from PublicUtils.
     */
    private class RemoveAsyncTask extends AsyncTask<String, Integer, Boolean> {
        Dialog asyDialog;
        BaseResult beanResult;
        StudentBean bean;
        CustomNewDialog dialog;
        String isCenter;
        PublicUtils pu = new PublicUtils(mContext);

        public RemoveAsyncTask(StudentBean bean, CustomNewDialog dialog, String isCenter) {
            this.bean = bean;
            this.dialog = dialog;
            this.isCenter = isCenter;
        }

        @Override
        protected Boolean doInBackground(String... param) {
            // Value 1 is the only progress value used; it makes onProgressUpdate show the loading
            // dialog on the UI thread before the network call runs.
            publishProgress(1);
            String jsonStrDes = new CCM_File_down_up().RemoveUserClass(Constants.BASE_URL + "removeUserCourseClassAction?",
                    pu.getImeiNum(), pu.getUid() + "", pu.getOauth_token(),
                    pu.getOauth_token_secret(), courseId + "", bean.getUserId() + "", isCenter);

            // Code 1000 counts as success; for any other code the result's msg is shown to the
            // user in onPostExecute.
            beanResult = PublicUtils.getJsonString(jsonStrDes);

            if (beanResult.getCode() == 1000) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            if (values[0] == 1) {
                asyDialog = MyPublicDialog.createLoadingDialog(mContext);
                asyDialog.show();
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The loading dialog is closed on both outcomes, before the result is checked.
            asyDialog.cancel();
            if (result) {
                dialog.cancel();
                // List.remove(Object) drops the first element equal to bean. The following
                // notifyDataSetChanged redraws the list without that row.
                data.remove(bean);
                isRefresh = true;
                notifyDataSetChanged();
                Toast.makeText(mContext, mContext.getResources().getString(R.string.kickedout_success), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, beanResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Moves one student to another class of the same course through moveUserCourseClassAction,
     * sending courseId, the target class, the user id and isCenter.
     */
    private class MoveStudentAsyncTask extends AsyncTask<String, Integer, Boolean> {
        Dialog asyDialog;
        BaseResult beanResult;
        StudentBean bean;
        CustomNewDialog dialog;
        String isCenter;
        PublicUtils pu = new PublicUtils(mContext);
        /**
         * Taken once, when the task is built, so a later spinner change in another dialog cannot
         * alter a move that is already running.
         */
        int toClass = toClassId;

        public MoveStudentAsyncTask(StudentBean bean, CustomNewDialog dialog, String isCenter) {
            this.bean = bean;
            this.dialog = dialog;
            this.isCenter = isCenter;
        }

        @Override
        protected Boolean doInBackground(String... param) {
            publishProgress(1);
            // toClass was taken from toClassId on the UI thread when commit was tapped.
            String jsonStrDes = new CCM_File_down_up().MoveStudentClass(Constants.BASE_URL + "moveUserCourseClassAction?",
                    pu.getImeiNum(), pu.getUid() + "", pu.getOauth_token(),
                    pu.getOauth_token_secret(), courseId + "", toClass + "", bean.getUserId() + "", isCenter);

            beanResult = PublicUtils.getJsonString(jsonStrDes);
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
                asyDialog = MyPublicDialog.createLoadingDialog(mContext);
                asyDialog.show();
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            asyDialog.cancel();
            if (result) {
                dialog.cancel();
                // A moved student leaves this list, just as a removed one does, and isRefresh
                // signals the change to the host.
                data.remove(bean);
                isRefresh = true;
                notifyDataSetChanged();
                Toast.makeText(mContext, mContext.getResources().getString(R.string.move_success), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, beanResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
