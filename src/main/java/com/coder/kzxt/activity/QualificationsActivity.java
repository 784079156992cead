/*
 * Certificate detail screen: it fills the header from the Zheng passed under "Bean" and places a
 * ServiceVideoListFragment below it. The fragment's arguments carry the certificate's relId, a
 * normalised joined flag and the caller's publicCourse extra.
 */
package com.coder.kzxt.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.kzxt.entity.ServiceListBean;
import com.coder.kzxt.entity.Zheng;
import com.coder.kzxt.fragment.ServiceVideoListFragment;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.MyBaseActivity;
import com.coder.kzxt.utils.PublicUtils;
import com.gk.women.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 证书详情：证书信息和它的视频列表（ServiceVideoListFragment）。加入了课程才能播放视频。
 */
public class QualificationsActivity extends MyBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qualifications);
		// The extra must be present: bean is dereferenced below with no null check, so a missing
		// "Bean" throws at the first getter.
		Zheng bean = (Zheng) getIntent().getSerializableExtra("Bean");
		((TextView) findViewById(R.id.title)).setText(R.string.qualification_title);
		findViewById(R.id.leftImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageLoader.getInstance().displayImage(bean.getCoverImage(), (ImageView) findViewById(R.id.serviceImageView),
				ImageLoaderOptions.courseRoundOptions);
		((TextView) findViewById(R.id.serviceName)).setText(bean.getServiceTitle());
		((TextView) findViewById(R.id.serviceSchool)).setText(getString(R.string.plain_source) + bean.getSource());
		((TextView) findViewById(R.id.serviceMoney)).setText(getString(R.string.plain_credit) + bean.getCredit());
		((TextView) findViewById(R.id.serviceBrief)).setText(bean.getBrief());

		// Only an exact "1" counts as joined; null, empty or any other value becomes "0", so the
		// fragment sees just these two values.
		String joined = TextUtils.equals(new PublicUtils(this).getIsJoinCourse(), "1") ? "1" : "0";
		Bundle args = new Bundle();
		// The fragment reads the certificate through this bean, built from relId and the joined
		// flag, rather than through the Zheng itself.
		args.putSerializable("Bean", new ServiceListBean(bean.getRelId(), joined));
		// Passed through unchanged, so it is null when the caller gave no publicCourse extra.
		args.putString("publicCourse", getIntent().getStringExtra("publicCourse"));
		ServiceVideoListFragment fragment = new ServiceVideoListFragment();
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().add(R.id.video_list_layout, fragment).commit();
	}
}
