/*
 * Shows each purchased item of an order as a row built from the view_item_courseorder_detail
 * layout. Each row shows a picture through the shared ImageLoader instance, a title and a price
 * set by PublicUtils. It then shows one of two lines: a school line holding the source, or a
 * publisher or lesson-count line. The constructor stores the list in HolderBaseAdapter's data
 * field. ViewHolder.get takes care of inflating or reusing the row view before the fields are
 * filled.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.kzxt.entity.TargetResult;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.gk.women.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderDetailAdapter extends HolderBaseAdapter<TargetResult.DataBean.PurchaseInfoBean> {
    private Context mContext;


    public OrderDetailAdapter(Context mContext, List<TargetResult.DataBean.PurchaseInfoBean> purchaseList) {
        super();
        this.mContext = mContext;
        this.data = purchaseList;
    }

    @Override
    public ViewHolder getViewHolder(View convertView, ViewGroup parent,
                                    int position) {
        final ViewHolder mViewHolder = ViewHolder.get(mContext,
                convertView, parent, R.layout.view_item_courseorder_detail);
        ImageView serviceImageView = mViewHolder.findViewById(R.id.course_img);
        TextView serviceName = mViewHolder.findViewById(R.id.course_name_text);
        TextView headerViewSchool = mViewHolder.findViewById(R.id.course_school);
        TextView servicePublisher = mViewHolder.findViewById(R.id.course_publishName);
        TextView servicePrice = mViewHolder.findViewById(R.id.coursePrice);
        // The position indexes data directly, with no header row, so each row maps to the purchase
        // item at the same index.
        TargetResult.DataBean.PurchaseInfoBean bean = data.get(position);
        ImageLoader.getInstance().displayImage(bean.getPicture(), serviceImageView, ImageLoaderOptions
                .courseRoundOptions);
        serviceName.setText(bean.getTitle());
        // The context, price view and raw price string are all passed to PublicUtils, which
        // decides how the price appears.
        PublicUtils.setCoursePriceGone(mContext, servicePrice, bean.getPrice());
        // A getPublicCourse value of "0" shows the publisher or lesson-count line and hides the
        // school line; any other value shows source in the school line. A null value throws here.
        if (bean.getPublicCourse().equals("0")) {
            headerViewSchool.setVisibility(View.GONE);
            servicePublisher.setVisibility(View.VISIBLE);
            // Type "2" reads source as a publisher name. Otherwise the lesson count is shown, e.g.
            // "12" becomes "12 " plus the course_hours text, and an empty count shows 0.
            if (!TextUtils.isEmpty(bean.getType())&&bean.getType().equals("2")){
                servicePublisher.setText(mContext.getResources().getString(R.string.publisher) + bean.getSource());
            }else {
                if (!TextUtils.isEmpty(bean.getLessonNum())) {
                    servicePublisher.setText(bean.getLessonNum() + " " + mContext.getResources().getString(R.string.course_hours));
                } else {
                    servicePublisher.setText("0 " + mContext.getResources().getString(R.string.course_hours));
                }
            }
        } else {
            // Both views' visibility is set on each branch, because a reused row may still show
            // the line chosen for its previous item.
            headerViewSchool.setVisibility(View.VISIBLE);
            servicePublisher.setVisibility(View.GONE);
            headerViewSchool.setText(bean.getSource());
        }
        return mViewHolder;
    }
}
