/*
 * A pager adapter that shows Zheng certificate items as cards with cover image, title, issuing
 * body and credit. Tapping a card opens QualificationsActivity with the item and the publicCourse
 * value. Looping is off by default. setInfiniteLoop(true) makes getCount report Integer.MAX_VALUE,
 * and getPosition then wraps positions by the size captured in the constructor. getView receives
 * either null or an earlier view and reuses its holder.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.kzxt.activity.QualificationsActivity;
import com.coder.kzxt.entity.Zheng;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.gk.women.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class CourseDetailServiceAdapter extends RecyclingPagerAdapter {

    private Context context;
    private List<Zheng> data;
    private boolean isInfiniteLoop;
    private int size;
    private String publicCourse;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private PublicUtils pu;

    public CourseDetailServiceAdapter(Context context, List<Zheng> data, String publicCourse) {
        this.context = context;
        // data must not be null, because its size is read right away.
        this.data = data;
        // size is read once here, for wrapping positions. getCount reads data.size() each time, so
        // the two differ if the list changes later.
        this.size = data.size();
        Log.d("Msz", " adapter size : " + size);
        isInfiniteLoop = false;
        this.publicCourse = publicCourse;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.my_course_def)  //正在加载图片时显示的图片
                .showImageForEmptyUri(R.drawable.my_course_def) //image在为空时显示的图片
                .showImageOnFail(R.drawable.my_course_def) //image加载失败时，显示的图片
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT) //设置图片以如何的编码方式显示
                .cacheInMemory(true) //是设在图片在内存缓存中
                .cacheOnDisk(true) //设备在下载的图片在sd卡中
                .considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565)  //加载图片的解码类型
                .build();
        imageLoader = ImageLoader.getInstance();
        pu = new PublicUtils(context);
    }

    @Override
    public int getCount() {
        return isInfiniteLoop ? Integer.MAX_VALUE : data.size();
    }

    /**
     * get really position
     *
     * @param position
     * @return
     */
    private int getPosition(int position) {
        // When looping, positions wrap modulo size. Example: with size 3, position 7 maps to 7 % 3
        // = 1. A size of 0 with looping on throws ArithmeticException.
        return isInfiniteLoop ? position % size : position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup container) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.zhengshu, null);
            holder.serviceImageView = (ImageView) view.findViewById(R.id.serviceImageView);
            holder.serviceName = (TextView) view.findViewById(R.id.serviceName);
            holder.serviceSources = (TextView) view.findViewById(R.id.serviceSchool);
            holder.serviceMoney = (TextView) view.findViewById(R.id.serviceMoney);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Without looping, position is the list index; with it, the position wraps to one.
        final Zheng bean = data.get(getPosition(position));
        // The image uses the shared ImageLoaderOptions.courseRoundOptions, not the options built
        // in the constructor.
        imageLoader.displayImage(bean.getCoverImage(), holder.serviceImageView, ImageLoaderOptions.courseRoundOptions);
        holder.serviceName.setText(bean.getServiceTitle());
        holder.serviceSources.setText("颁证机构：" + bean.getSource());
        holder.serviceMoney.setText("证书学分：" + bean.getCredit());

        // The listener is replaced on each bind and captures this card's bean, so a recycled view
        // opens the item it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, QualificationsActivity.class);
                intent.putExtra("publicCourse", publicCourse);
                intent.putExtra("Bean", bean);
                context.startActivity(intent);
            }
        });

        return view;
    }

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * Returns this for chaining. Changing it after the pager already holds the adapter changes
     * getCount, which PagerAdapter expects to be followed by notifyDataSetChanged.
     */
    public CourseDetailServiceAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    /**
     * Caches the four views looked up once per inflated card, stored as the view's tag.
     */
    private static class ViewHolder {
        ImageView serviceImageView;
        TextView serviceName;
        TextView serviceSources;
        TextView serviceMoney;
    }
}
