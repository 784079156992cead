/*
 * Shows the items of an order being submitted, each with a checkbox, and gives the host totals
 * over the checked items. Tapping a checkbox flips the bean's check flag, redraws, and calls
 * SubmitOrderActivity.updateOrderList with the item's target type, so the context must be a
 * SubmitOrderActivity. getSelectNum, getSelectPrice and getSelectIds each rescan data and read
 * only the check flags, so they always match the latest toggles.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.kzxt.activity.SubmitOrderActivity;
import com.coder.kzxt.entity.TargetResult;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.gk.women.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SubmitOrderAdapter extends HolderBaseAdapter<TargetResult.DataBean.PurchaseInfoBean> {
    private Context mContext;

    public SubmitOrderAdapter(Context mContext, List<TargetResult.DataBean.PurchaseInfoBean> list) {
        this.mContext = mContext;
        data = list;
    }

    /**
     * Counts the checked items; returns 0 for a null list.
     */
    public int getSelectNum() {
        int num = 0;

        if (data == null) {
            return 0;
        }

        for (TargetResult.DataBean.PurchaseInfoBean bean : data) {
            if (bean.getCheck()) {
                num += 1;
            }
        }
        return num;
    }

    /**
     * Sums the checked prices, parsed from their strings; for example, checked "10.5" and "20"
     * give 30.5. A price string that is not a number makes parseDouble throw
     * NumberFormatException.
     */
    public Double getSelectPrice() {
        Double price = 0.0;

        if (data == null || data.size() == 0) {
            return 0.0;
        }

        for (TargetResult.DataBean.PurchaseInfoBean bean : data) {
            if (bean.getCheck()) {
                price += Double.parseDouble(bean.getPrice());
            }
        }
        return price;
    }

    /**
     * Joins type_id pairs of the checked items with commas; for example, checked items (1, 5) and
     * (2, 8) give "1_5,2_8". With nothing checked it returns "".
     */
    public String getSelectIds() {
        String ids = "";

        if (data == null || data.size() == 0) {
            return "";
        }
        StringBuilder ids_temp = new StringBuilder();
        for (TargetResult.DataBean.PurchaseInfoBean bean : data) {
            if (bean.getCheck()) {
                ids_temp.append(bean.getTargetType() + "_" + bean.getTargetId() + ",");
            }
        }

        // Cuts off the trailing comma added after the last pair.
        if (ids_temp.length() != 0) {
            ids = ids_temp.toString().substring(0, ids_temp.length() - 1);
        }

        return ids;
    }

    @Override
    public ViewHolder getViewHolder(View convertView, ViewGroup parent, int position) {
        final ViewHolder mViewHolder = HolderBaseAdapter.ViewHolder.get(
                mContext, convertView, parent, R.layout.view_item_courseorder_detail);

        ImageView serviceImageView = (ImageView) mViewHolder.findViewById(R.id.course_img);
        TextView serviceName = (TextView) mViewHolder
                .findViewById(R.id.course_name_text);
        TextView headerViewSchool = (TextView) mViewHolder
                .findViewById(R.id.course_school);
        TextView servicePublisher = (TextView) mViewHolder
                .findViewById(R.id.course_publishName);
        TextView servicePrice = (TextView) mViewHolder.findViewById(R.id.coursePrice);
        CheckBox checkBox = (CheckBox) mViewHolder.findViewById(R.id.public_check);
        checkBox.setVisibility(View.VISIBLE);
        final TargetResult.DataBean.PurchaseInfoBean bean = data.get(position);

        ImageLoader.getInstance().displayImage(bean.getCoverImage(), serviceImageView, ImageLoaderOptions.courseRoundOptions);
        serviceName.setText(bean.getTitle());

        PublicUtils.setCoursePriceGone(mContext, servicePrice, bean.getPrice());

        // publicCourse "0" shows the publisher line instead of the school line. Target type "2"
        // shows the publisher label plus the source. Other types show the lesson count in course
        // hours, or 0 hours when the count is empty. Any other publicCourse shows the source in
        // the school line.
        if (bean.getPublicCourse().equals("0")) {
            headerViewSchool.setVisibility(View.GONE);
            servicePublisher.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(bean.getTargetType()) && bean.getTargetType().equals("2")) {
                servicePublisher.setText(mContext.getResources().getString(R.string.publisher)
                        + bean.getSource());
            } else if (!TextUtils.isEmpty(bean.getLessonNum())) {
                servicePublisher.setText(bean.getLessonNum() + " "
                        + mContext.getResources().getString(R.string.course_hours));
            } else {
                servicePublisher.setText("0" + " "
                        + mContext.getResources().getString(R.string.course_hours));
            }
        } else {
            headerViewSchool.setVisibility(View.VISIBLE);
            servicePublisher.setVisibility(View.GONE);
            headerViewSchool.setText(bean.getSource());
        }

        // Set from the bean on every bind, so a reused row never shows another item's tick.
        checkBox.setChecked(bean.getCheck());
        checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The bean holds the selection state, so the totals above see this toggle before
                // updateOrderList runs.
                bean.setCheck(!bean.getCheck());
                notifyDataSetChanged();
                ((SubmitOrderActivity) mContext).updateOrderList(bean.getTargetType());
            }
        });


        return mViewHolder;
    }
}
