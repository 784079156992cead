/*
 * Binds CourseClassBean classes to rows showing the class image, name, creator, learner count and
 * status, plus management entries that start activities for that class. The type string "train"
 * hides the work, test, settings, other, public answer and layout2 sections. Rows are read from
 * the data field that is filled in the constructor. Student, sign and other management start with
 * request code 1000, so the hosting Activity receives their results.
 */
package com.coder.kzxt.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.kzxt.activity.OtherManageActivity;
import com.coder.kzxt.activity.SignManageActivityNew;
import com.coder.kzxt.activity.StudentManageActivity;
import com.coder.kzxt.activity.TestManageActivity;
import com.coder.kzxt.activity.WorkManageActivity;
import com.coder.kzxt.entity.CourseClassBean;
import com.coder.kzxt.utils.PublicUtils;
import com.gk.women.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CourseDetailAdapter extends HolderBaseAdapter<CourseClassBean> {

    /**
     * An Activity is held rather than a Context because three entries call startActivityForResult.
     */
    private Activity mContext;
    /**
     * This must not be null, because getViewHolder calls type.equals on it for every row.
     */
    private String type;

    public CourseDetailAdapter(Activity mContext, List<CourseClassBean> courseClassList, String type) {
        this.mContext = mContext;
        this.data = courseClassList;
        this.type = type;
    }

    @Override
    public ViewHolder getViewHolder(View convertView, ViewGroup parent, int position) {
        final ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.item_course_detail);
        ImageView class_img = (ImageView) mViewHolder.findViewById(R.id.class_img);
        TextView course_detail_class_name = (TextView) mViewHolder.findViewById(R.id.class_name);
        TextView course_detail_class_status = (TextView) mViewHolder.findViewById(R.id.class_status);
        TextView course_detail_class_teacher = (TextView) mViewHolder.findViewById(R.id.class_teacher);
        TextView course_detail_class_study_num = (TextView) mViewHolder.findViewById(R.id.class_learner_number);
        TextView work_management = (TextView) mViewHolder.findViewById(R.id.work_management);
        TextView test_page_management = (TextView) mViewHolder.findViewById(R.id.test_page_management);
        TextView student_management = (TextView) mViewHolder.findViewById(R.id.student_management);
        TextView shezhi = (TextView) mViewHolder.findViewById(R.id.shezhi);
        TextView sign_management = (TextView) mViewHolder.findViewById(R.id.sign_management);
        RelativeLayout other_management = (RelativeLayout) mViewHolder.findViewById(R.id.other_management);
        RelativeLayout layout2 = (RelativeLayout) mViewHolder.findViewById(R.id.layout2);
        RelativeLayout public_answer_ry = (RelativeLayout) mViewHolder.findViewById(R.id.public_answer_ry);

        final CourseClassBean bean = data.get(position);
        // The class picture is chosen from the class id by PublicUtils.
        PublicUtils.SetClassImage(class_img, bean.getId());

        course_detail_class_name.setText(bean.getClassName());
        course_detail_class_teacher.setText(mContext.getResources().getString(R.string.create_user) + bean.getTeachersName());
        course_detail_class_study_num.setText(bean.getClassNum() + "人");
        // The status is trimmed before it is mapped to a label, so getStatus must not return null.
        PublicUtils.setTeachingClassStatus(course_detail_class_status, bean.getStatus().trim());

        // A class id of 0 hides other management. For "train" the next block hides it as well,
        // whatever the id is.
        if (bean.getId() == 0) {
            other_management.setVisibility(View.GONE);
        } else {
            other_management.setVisibility(View.VISIBLE);
        }
        if (type.equals("train")) {
            work_management.setVisibility(View.GONE);
            test_page_management.setVisibility(View.GONE);
            shezhi.setVisibility(View.GONE);
            other_management.setVisibility(View.GONE);
        } else {
            work_management.setVisibility(View.VISIBLE);
            test_page_management.setVisibility(View.VISIBLE);
            shezhi.setVisibility(View.VISIBLE);
        }

        // Rows that are not "train" leave these two sections at whatever visibility the row view
        // already has.
        if (type.equals("train")) {
            public_answer_ry.setVisibility(View.GONE);
            layout2.setVisibility(View.GONE);
        }

        // Listeners are set again on each bind and capture this row's bean, so a click always
        // refers to the class shown.
        work_management.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, WorkManageActivity.class);
                intent.putExtra("courseId", bean.getCourseId());
                intent.putExtra("classId", bean.getId());
                intent.putExtra("publicCourse", bean.getPublicCourse());
                mContext.startActivity(intent);

            }
        });
        test_page_management.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TestManageActivity.class);
                intent.putExtra("courseId", bean.getCourseId());
                intent.putExtra("classId", bean.getId());
                intent.putExtra("publicCourse", bean.getPublicCourse());

                mContext.startActivity(intent);

            }
        });
        student_management.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This sends every other class of the list. Example: with classes A, B and C,
                // tapping B passes A and C as the Serializable "arrayList" extra, and remove drops
                // the first element equal to B.
                List<CourseClassBean> courseClassList = new ArrayList<CourseClassBean>();
                courseClassList.addAll(data);
                courseClassList.remove(bean);
                Intent intent = new Intent(mContext, StudentManageActivity.class);
                intent.putExtra("courseId", bean.getCourseId());
                intent.putExtra("classId", bean.getId());
                intent.putExtra("arrayList", (Serializable) courseClassList);
                intent.putExtra("publicCourse", bean.getPublicCourse());

                mContext.startActivityForResult(intent, 1000);
            }
        });
        sign_management.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign management is blocked with a toast when the trimmed learner count is
                // exactly "0". Padded values such as " 0 " are blocked too.
                if (bean.getClassNum().trim().equals("0")) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.cla_no_per), Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(mContext, SignManageActivityNew.class);
                // The whole bean goes in the intent, so CourseClassBean has to be Serializable or
                // Parcelable for this putExtra to compile.
                intent.putExtra("bean", bean);
                mContext.startActivityForResult(intent, 1000);
            }
        });
        other_management.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OtherManageActivity.class);
                intent.putExtra("bean", bean);
                mContext.startActivityForResult(intent, 1000);

            }
        });
        return mViewHolder;
    }
}
