/*
 * Lists training courses from an ArrayList of JiFenClass, showing each one's cover, title, points,
 * teacher, area and length. Rows use the classic view-holder pattern: the holder is built once per
 * inflated view and kept in its tag. Tapping a row opens TraningInfoActivity with that item's
 * length, title, publicCourse flag, courseId and teacher as extras.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.kzxt.activity.TraningInfoActivity;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.JiFenClass;
import com.gk.women.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TrainAdapter extends BaseAdapter {

    private ArrayList<JiFenClass> arrayList;
    private Context context;

    private ImageLoader imageLoader;
    private int type;

    public TrainAdapter(Context context, ArrayList<JiFenClass> arrayList, ImageLoader imageLoader, int type) {
        this.context = context;
        this.arrayList = arrayList;
        this.imageLoader = imageLoader;
        this.type = type;
    }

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
        // The row position doubles as the item id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A view is inflated only when none is offered for reuse; otherwise the holder is read
        // back from the tag, which skips the findViewById calls.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_train, null);

            viewHolder.boutique_course_img = (ImageView) convertView.findViewById(R.id.boutique_course_img);
            viewHolder.boutique_course_name = (TextView) convertView.findViewById(R.id.boutique_course_name);
            viewHolder.fenge = convertView.findViewById(R.id.fenge);
            viewHolder.length = (TextView) convertView.findViewById(R.id.time_length);
            viewHolder.point = (TextView) convertView.findViewById(R.id.jifen_text);
            viewHolder.area = (TextView) convertView.findViewById(R.id.area);
            viewHolder.teacher = (TextView) convertView.findViewById(R.id.teacher);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String imageUrl = arrayList.get(position).getPic();
        String name = arrayList.get(position).getTitle();
        // The points and length get fixed label text around the raw values; a length of 45, for
        // example, appears between the duration prefix and the minutes suffix followed by " |".
        String point = " 积分：" + arrayList.get(position).getPoint();
        String teacher = arrayList.get(position).getTeacher();
        String area = arrayList.get(position).getArea();
        String length = "时长：" + arrayList.get(position).getLength() + "分钟 |";
        imageLoader.displayImage(imageUrl, viewHolder.boutique_course_img, ImageLoaderOptions.courseOptions);
        viewHolder.point.setText(point);
        viewHolder.teacher.setText(teacher);
        viewHolder.area.setText(area);
        viewHolder.length.setText(length);
        viewHolder.boutique_course_name.setText(name);

        // only the last row hides its separator; recycled rows must show it again
        if (position == arrayList.size() - 1) {
            viewHolder.fenge.setVisibility(View.GONE);
        } else {
            viewHolder.fenge.setVisibility(View.VISIBLE);
        }

        // A new listener is set on every bind, so a reused view always opens the item it currently
        // shows; it reads the list at click time using the captured position.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TraningInfoActivity.class);
                intent.putExtra("timeLength", arrayList.get(position).getLength());
                intent.putExtra("title", arrayList.get(position).getTitle());
                intent.putExtra("publicCourse", arrayList.get(position).getPublicCourse());
                intent.putExtra("courseId", arrayList.get(position).getCourseId());
                intent.putExtra("teacher", arrayList.get(position).getTeacher());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        TextView point;
        TextView teacher;
        TextView area;
        TextView length;
        View fenge;
        TextView boutique_course_name;
        ImageView boutique_course_img;

    }


}
