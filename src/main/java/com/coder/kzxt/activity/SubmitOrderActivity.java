/*
 * Builds an order for one course or service. PurchaseInfoAsyncTask fetches the purchasable items
 * into items, which SubmitOrderAdapter shows for ticking. updateOrderList redraws the count and
 * total from the adapter's current selection. The submit button sends the ticked ids through
 * SubmitOrderAsyncTask; on success the returned orderId opens My_Order_Activity and this screen
 * closes. Both tasks run on Constants.exec and build their requests with url().
 */
package com.coder.kzxt.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.kzxt.adapter.SubmitOrderAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.TargetResult;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.MyBaseActivity;
import com.coder.kzxt.utils.PublicUtils;
import com.gk.women.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 提交订单：列出可购买的内容（要买的课程或服务及其附带服务），勾选后显示件数与合计，提交生成订单，
 * 然后打开该订单（我的订单）去支付。
 * extras：targetId（课程或服务 id），targetType（1 课程，默认；2 服务）
 */
public class SubmitOrderActivity extends MyBaseActivity {

	private PublicUtils pu;
	private String targetId;
	private String targetType;
	private TextView select_num, total_price, submit, empty_text;
	/**
	 * The adapter is built on this same list, so refilling it and notifying the adapter redraws
	 * the rows without a new adapter.
	 */
	private final List<TargetResult.DataBean.PurchaseInfoBean> items = new ArrayList<TargetResult.DataBean.PurchaseInfoBean>();
	private SubmitOrderAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_order);
		pu = new PublicUtils(this);
		targetId = getIntent().getStringExtra("targetId");
		// A missing or empty targetType falls back to "1" (course).
		targetType = TextUtils.isEmpty(getIntent().getStringExtra("targetType")) ? "1" : getIntent().getStringExtra("targetType");
		((TextView) findViewById(R.id.title)).setText(R.string.submit_order);
		findViewById(R.id.leftImage).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		select_num = (TextView) findViewById(R.id.select_num);
		total_price = (TextView) findViewById(R.id.total_price);
		empty_text = (TextView) findViewById(R.id.empty_text);
		submit = (TextView) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With nothing ticked only a toast is shown and no request is made.
				if (adapter.getSelectNum() == 0) {
					Toast.makeText(SubmitOrderActivity.this, R.string.order_select_none, Toast.LENGTH_SHORT).show();
				} else {
					new SubmitOrderAsyncTask(adapter.getSelectIds()).executeOnExecutor(Constants.exec);
				}
			}
		});
		adapter = new SubmitOrderAdapter(this, items);
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		// Fills the count and total lines at once, before the purchase info has arrived.
		updateOrderList(targetType);
		new PurchaseInfoAsyncTask().executeOnExecutor(Constants.exec);
	}

	/** 勾选变化后重新显示已选件数与合计 */
	public void updateOrderList(String targetType) {
		select_num.setText(getString(R.string.order_select_num, adapter.getSelectNum()));
		// Locale.US keeps a dot as the decimal sign whatever the device language, and %.2f pads to
		// two places, e.g. 12.5 is shown as "12.50".
		total_price.setText(getString(R.string.order_total_price, String.format(Locale.US, "%.2f", adapter.getSelectPrice())));
	}

	private String url(String action) {
		// The action must already carry its own '?' and parameters, since the common ones are
		// appended with '&'. For example, "getPurchaseInfoAction?targetType=1&targetId=5" becomes
		// "...&targetId=5&mid=...&oauth_token=...".
		return Constants.BASE_URL + action + "&mid=" + pu.getUid() + "&oauth_token=" + pu.getOauth_token()
				+ "&oauth_token_secret=" + pu.getOauth_token_secret() + "&deviceId=" + pu.getImeiNum();
	}

	private class PurchaseInfoAsyncTask extends AsyncTask<String, Integer, Boolean> {

		private BaseResult beanResult;
		private TargetResult resultBean;

		@Override
		protected Boolean doInBackground(String... params) {
			beanResult = PublicUtils.getJsonString(new CCM_File_down_up().read_Json_NoThread(
					url("getPurchaseInfoAction?targetType=" + targetType + "&targetId=" + targetId)));
			// Only code 1000 is parsed; any other code leaves resultBean null, so the task reports
			// failure.
			if (beanResult.getCode() == 1000) {
				resultBean = (TargetResult) PublicUtils.JsonToBean(beanResult.getAllMsg(), TargetResult.class);
			}
			// A 1000 reply that lacks data or purchaseInfo also counts as failure.
			return resultBean != null && resultBean.getData() != null && resultBean.getData().getPurchaseInfo() != null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The reply can arrive after the user has left; the views are then left alone.
			if (isFinishing()) {
				return;
			}
			if (result) {
				items.clear();
				items.addAll(resultBean.getData().getPurchaseInfo());
				adapter.notifyDataSetChanged();
				updateOrderList(targetType);
			} else {
				// On failure the server's message is shown as the empty text instead of a list.
				empty_text.setText(beanResult.getMsg());
				empty_text.setVisibility(View.VISIBLE);
			}
		}
	}

	private class SubmitOrderAsyncTask extends AsyncTask<String, Integer, Boolean> {

		private final String ids;
		private BaseResult beanResult;
		private TargetResult resultBean;

		SubmitOrderAsyncTask(String ids) {
			this.ids = ids;
		}

		@Override
		protected void onPreExecute() {
			// Disabled while the request runs so a second tap cannot send the same selection
			// again; onPostExecute enables it again whatever the outcome.
			submit.setEnabled(false);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The ids string from getSelectIds is passed unchanged as the targets parameter.
			beanResult = PublicUtils.getJsonString(new CCM_File_down_up().read_Json_NoThread(url("submitOrderAction?targets=" + ids)));
			if (beanResult.getCode() == 1000) {
				resultBean = (TargetResult) PublicUtils.JsonToBean(beanResult.getAllMsg(), TargetResult.class);
			}
			return resultBean != null && resultBean.getData() != null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			submit.setEnabled(true);
			// The server's message is toasted on success and on failure alike.
			Toast.makeText(SubmitOrderActivity.this, beanResult.getMsg(), Toast.LENGTH_SHORT).show();
			if (result) {
				Intent intent = new Intent(SubmitOrderActivity.this, My_Order_Activity.class);
				intent.putExtra("orderId", resultBean.getData().getOrderId());
				startActivity(intent);
				// Closing after starting the order page means Back from there does not return to
				// this form.
				finish();
			}
		}
	}
}
