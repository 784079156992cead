/*
 * A single-choice list of strings in which selectPosition marks the one row that shows the tick
 * image, and -1 means no row does. setSelectPosition does not redraw, so the caller must call
 * notifyDataSetChanged for the tick to move.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coder.kzxt.entity.BaseString;
import com.gk.women.R;

import java.util.List;

public class TitleChooseVarietyAdapter extends HolderBaseAdapter<BaseString> {
    private Context mContext;
    private int selectPosition;

    public TitleChooseVarietyAdapter(Context mContext, List<BaseString> rangData) {
        this.mContext = mContext;
        this.data = rangData;
        selectPosition = -1;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    /**
     * Returns the selected row's msg, or "" when nothing is selected or the index is past the end,
     * for example 3 on a three-item list.
     */
    public String getSelectString() {
        if (selectPosition >= 0 && data.size() > selectPosition) {
            return data.get(selectPosition).getMsg();
        }

        return "";
    }

    @Override
    public ViewHolder getViewHolder(View convertView, ViewGroup parent, int position) {
        final ViewHolder mViewHolder = HolderBaseAdapter.ViewHolder.get(
                mContext, convertView, parent, R.layout.item_percentertitle);
        LinearLayout range_bgColor = (LinearLayout) mViewHolder.findViewById(R.id.range_bgColor);
        range_bgColor.setBackgroundColor(mContext.getResources().getColor(
                R.color.first_theme));

        TextView text = (TextView) mViewHolder.findViewById(R.id.text);
        ImageView selectImage = (ImageView) mViewHolder.findViewById(R.id.selectImage);
        selectImage.setImageResource(R.drawable.title_selectedimg);

        final BaseString bean = data.get(position);
        text.setText(bean.getMsg());
        // Visibility is set in both branches, so a reused row loses an old tick.
        if (selectPosition == position) {
            selectImage.setVisibility(View.VISIBLE);
        } else {
            selectImage.setVisibility(View.GONE);
        }

        return mViewHolder;
    }

}
