/*
 * Binds each VideoListBean to an item_service_video row with a picture, a name and a
 * length-and-size line. When a row is first inflated, its three child views are found once and
 * stored in a ViewHolder in the row's tag. Later binds of that recycled row read them back from
 * the tag. The list is kept by reference, so getCount and getView always read the caller's current
 * list.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.kzxt.entity.VideoListBean;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.gk.women.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 证书服务的视频列表。列表对象由调用方持有，刷新后调用 notifyDataSetChanged。
 */
public class ServiceVideodAdapter extends BaseAdapter {

    private Context context;
    private List<VideoListBean> data;

    public ServiceVideodAdapter(Context context, List<VideoListBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only freshly inflated rows get a new holder. A recycled convertView is expected to be
        // one of this adapter's rows and to carry its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_service_video, parent, false);
            holder = new ViewHolder();
            holder.videoPic = (ImageView) convertView.findViewById(R.id.service_video_pic);
            holder.videoName = (TextView) convertView.findViewById(R.id.service_video_name);
            holder.videoInfo = (TextView) convertView.findViewById(R.id.service_video_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VideoListBean bean = data.get(position);
        // The picture is loaded asynchronously by Universal Image Loader, using the shared course
        // display options.
        ImageLoader.getInstance().displayImage(bean.getservicePic(), holder.videoPic, ImageLoaderOptions.courseOptions);
        holder.videoName.setText(bean.getvideoName());
        // The length and the size fill the two format arguments of service_video_info, in that
        // order.
        holder.videoInfo.setText(context.getString(R.string.service_video_info, bean.getvideoLength(), bean.getvideoSize()));
        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter; its fields are filled once per
     * inflated row.
     */
    private static class ViewHolder {
        ImageView videoPic;
        TextView videoName;
        TextView videoInfo;
    }
}
