/*
 * Binds a list of UserInfo entries to item_ask_teacher rows. Each row shows the entry's face,
 * loaded with ImageLoader's header options, and its nick as the name. Rows are reused through
 * convertView. The list is held by reference, so outside changes show after notifyDataSetChanged.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.kzxt.im.UserInfo;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.gk.women.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The course's teachers to ask, each with face and name.
 */
public class AskTeacherAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<UserInfo> teachers;

    public AskTeacherAdapter(Context context, ArrayList<UserInfo> teachers) {
        this.context = context;
        this.teachers = teachers;
    }

    @Override
    public int getCount() {
        return teachers.size();
    }

    @Override
    public Object getItem(int position) {
        return teachers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id; this adapter does not provide stable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without attaching to parent, because the ListView adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ask_teacher, parent, false);
        }
        UserInfo teacher = teachers.get(position);
        // Image and name are set on every call, new or recycled row, so a reused row never keeps
        // the previous teacher's face or name.
        ImageLoader.getInstance().displayImage(teacher.getUserFace(),
                (ImageView) convertView.findViewById(R.id.ask_teacher_face), ImageLoaderOptions.headerOptions);
        ((TextView) convertView.findViewById(R.id.ask_teacher_name)).setText(teacher.getNick());
        return convertView;
    }
}
