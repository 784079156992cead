/*
 * Binds each MyClassBean in the list to an item_class_teacher_center row that shows the class
 * name, creator, member count and a rounded logo, and makes the whole row clickable. The
 * constructor builds the image options once, and every row reuses them. getViewHolder fills the
 * row and also installs its click listener. A click sends a logged-out user to LoginActivity with
 * the class id and a from marker, and sends a logged-in user straight to
 * Class_Particulars_Activity.
 */
package com.coder.kzxt.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.kzxt.activity.Class_Particulars_Activity;
import com.coder.kzxt.activity.LoginActivity;
import com.coder.kzxt.entity.MyClassBean;
import com.coder.kzxt.utils.PublicUtils;
import com.gk.women.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * 用于显示我的班级->教学管理   班级页面 “我创建的” 页面显示
 * 
 */
public class ClassListAdapter extends HolderBaseAdapter<MyClassBean> {
	private Activity mContext;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private PublicUtils pu;
	/**
	 * Defaults to true, and the two-argument constructor also passes true.
	 */
	private Boolean showStatus = true;

	public ClassListAdapter(Activity mContext, List<MyClassBean> classListTeacher,
			Boolean showStatus) {
		this.mContext = mContext;	
		this.data = classListTeacher;
		this.showStatus = showStatus;
		// Loading, an empty URI and a failed load all fall back to course_default. Images are
		// cached in memory and on disk, decoded as RGB_565 and drawn with a 360-pixel corner
		// radius.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.course_default)
				.showImageForEmptyUri(R.drawable.course_default)
				.showImageOnFail(R.drawable.course_default)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(360)).build();
		imageLoader = ImageLoader.getInstance();
		pu = new PublicUtils(mContext);
	}
	
	public ClassListAdapter(Activity mContext, List<MyClassBean> classListTeacher) {
		this(mContext, classListTeacher, true);
	}

	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent,
			int position) {

		// Gets the row holder for this position, reusing convertView when one is given; the view
		// lookups below go through the holder.
		final ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent,
				R.layout.item_class_teacher_center);
		TextView class_name = (TextView) mViewHolder.findViewById(R.id.class_name);
		TextView class_status = (TextView) mViewHolder.findViewById(R.id.class_status);
		ImageView class_img = (ImageView) mViewHolder.findViewById(R.id.class_img);
		TextView class_teacher = (TextView) mViewHolder.findViewById(R.id.class_teacher);
		TextView class_learner_number = (TextView) mViewHolder.findViewById(R.id.class_learner_number);
		final MyClassBean bean = data.get(position);
		
		class_name.setText(bean.getClassName());
		// The status label is hidden for every row in this adapter, whatever the bean holds.
		class_status.setVisibility(View.GONE);
		class_teacher.setText(mContext.getResources().getString(R.string.create_user)+" " + bean.getCreateName());
		// The member count gets the 人 suffix, so 25 becomes "25人".
		class_learner_number.setText(bean.getMemberNum() + "人");
		imageLoader.displayImage(bean.getLogo(), class_img, options);
		// A new listener is set on each bind, so the captured bean always matches the row now
		// shown, even when the view is recycled.
		mViewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// TextUtils.isEmpty treats null and "" alike, so either one counts as not logged
				// in.
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent = new Intent(mContext,
							LoginActivity.class);
					// The from and classId extras tell the login screen which class page was asked
					// for, and myClassState "1" marks the class as already joined.
					intent.putExtra("from", "classparticulars");
					intent.putExtra("classId", bean.getClassId());// 班级id
					intent.putExtra("myClassState", "1");// 0:未加入此班 1：已加入此班

					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext,
							Class_Particulars_Activity.class);
					intent.putExtra("classId", bean.getClassId());// 班级id
					intent.putExtra("myClassState", "1");// 0:未加入此班 1：已加入此班
					// FLAG_ACTIVITY_NEW_TASK is added only on this path, not on the login path.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			}
		});

		return mViewHolder;
	}

	/**
	 * Builds a row outside any list: with no view to recycle and no parent, a fresh holder is made
	 * and its root view is returned.
	 */
	public View getView(int position) {

		return getViewHolder(null, null, position).getConvertView();
	}
}
