/*
 * Shows a fixed contact-information screen. onCreate inflates the layout, finds the header image,
 * title and contact text views, sets the title, and passes one hard-coded multi-line contact block
 * to SpannableStringUtil.setTelUrl; tapping the header image closes the screen.
 */
package com.coder.kzxt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.kzxt.utils.MyBaseActivity;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.SpannableStringUtil;
import com.gk.women.R;

public class ContactUsActivity extends MyBaseActivity {

	private ImageView leftImage;
	private TextView title;
	private TextView text_contact;
	private PublicUtils pu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById lookups below, or they return null.
		setContentView(R.layout.activity_contact_us);
		pu = new PublicUtils(ContactUsActivity.this);
		leftImage = (ImageView) findViewById(R.id.leftImage);
		text_contact=(TextView) findViewById(R.id.text_contact);
		title = (TextView) findViewById(R.id.title);
		title.setText("联系我们");
		// Phone numbers in the text are made clickable
		SpannableStringUtil.setTelUrl(this, text_contact, "国家开放大学培训学院（培训中心）\n联系人：何老师\n联系电话：010-55500001\n电子邮箱：trainer@training.example\n工作时间：周一到周五 9:30--16:30\n \n技术支持\n联系人：孙立华\n联系电话：010-55500001\n电子邮箱：support@platform.example\n工作时间：周一到周五 9:30--16:30\n平台技术支持QQ群：100000000\n \n全国妇联宣传部\n联系人：何春燕\n联系电话：010-55500002\n电子邮箱：publicity@federation.example\n工作时间：周一到周五 9:30--16:30\n \n北京妇联\n联系人：吴静\n联系电话：010-55500003\n \n上海妇联\n联系人：郑海涛\n联系电话 ：021-55500004-1234\n \n天津妇联\n联系人：林晓\n联系电话：022-55500005\n \n重庆妇联\n联系人：高洁\n联系电话：023-55500006\n \n深圳妇联\n联系人：马文\n联系电话：0755-55500007\n \n杭州妇联\n联系人：许建国\n联系电话：0571-55500008\n \n成都妇联\n联系人：宋丽\n联系电话：028-55500009");
		// The left header image acts as the back control: finish() ends only this activity and
		// returns to whichever screen is below it on the task's back stack.
		leftImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

	}
}
