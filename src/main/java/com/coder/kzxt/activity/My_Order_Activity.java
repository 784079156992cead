/*
 * Switches one screen between an order list and an order detail. Without an orderId extra it shows
 * the list and starts OrderListAsyncTask; with one it starts OrderAsyncTask for that order's
 * detail. Tapping an order, or pay, runs OrderAsyncTask, whose result is shown by showDetail;
 * leaving the detail with back shows the list and reloads it. The visibility of detail_layout
 * decides which view is current and what back does.
 */
package com.coder.kzxt.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.kzxt.adapter.OrderDetailAdapter;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.TargetResult;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.MyBaseActivity;
import com.coder.kzxt.utils.PublicUtils;
import com.gk.women.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的订单：订单列表，点一项看订单详情（购买的内容、状态、合计）并可去支付。
 * 带 orderId 打开时（提交订单后）直接显示该订单。
 */
public class My_Order_Activity extends MyBaseActivity {

	private PublicUtils pu;
	private TextView title, empty_text, order_info, pay;
	private ListView list;
	private View detail_layout;
	/**
	 * orders and orderRows are kept index-aligned: row i of the list shows orders.get(i), which
	 * the click handler relies on.
	 */
	private final List<TargetResult.DataBean> orders = new ArrayList<TargetResult.DataBean>();
	private final List<String> orderRows = new ArrayList<String>();
	private ArrayAdapter<String> orderAdapter;
	private final List<TargetResult.DataBean.PurchaseInfoBean> items = new ArrayList<TargetResult.DataBean.PurchaseInfoBean>();
	private OrderDetailAdapter detailAdapter;
	/**
	 * The order shown in the detail view, read by the pay click.
	 */
	private TargetResult.DataBean order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		pu = new PublicUtils(this);
		title = (TextView) findViewById(R.id.title);
		empty_text = (TextView) findViewById(R.id.empty_text);
		order_info = (TextView) findViewById(R.id.order_info);
		pay = (TextView) findViewById(R.id.pay);
		detail_layout = findViewById(R.id.detail_layout);
		list = (ListView) findViewById(R.id.list);
		findViewById(R.id.leftImage).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		orderAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, orderRows);
		list.setAdapter(orderAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A detail request; its result replaces the list view with the detail.
				new OrderAsyncTask("getOrderDetailAction?orderId=" + orders.get(position).getOrderId()).executeOnExecutor(Constants.exec);
			}
		});
		detailAdapter = new OrderDetailAdapter(this, items);
		((ListView) findViewById(R.id.detail_list)).setAdapter(detailAdapter);
		pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new OrderAsyncTask("payOrderAction?orderId=" + order.getOrderId()).executeOnExecutor(Constants.exec);
			}
		});

		String orderId = getIntent().getStringExtra("orderId");
		if (TextUtils.isEmpty(orderId)) {
			// The list view shows at once, with no rows until the task finishes.
			showList();
			new OrderListAsyncTask().executeOnExecutor(Constants.exec);
		} else {
			new OrderAsyncTask("getOrderDetailAction?orderId=" + orderId).executeOnExecutor(Constants.exec);
		}
	}

	/** 在详情中返回列表（列表未加载时先加载） */
	@Override
	public void onBackPressed() {
		if (detail_layout.getVisibility() == View.VISIBLE) {
			showList();
			new OrderListAsyncTask().executeOnExecutor(Constants.exec);
		} else {
			super.onBackPressed();
		}
	}

	private void showList() {
		title.setText(R.string.me_my_order);
		detail_layout.setVisibility(View.GONE);
		list.setVisibility(View.VISIBLE);
	}

	private void showDetail(TargetResult.DataBean data) {
		order = data;
		title.setText(R.string.order_detail);
		empty_text.setVisibility(View.GONE);
		list.setVisibility(View.GONE);
		detail_layout.setVisibility(View.VISIBLE);
		// createTime is read as seconds and scaled to milliseconds, so "60" becomes 60000 ms; a
		// non-numeric value throws.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(data.getCreateTime()) * 1000L));
		order_info.setText(getString(R.string.order_info, data.getOrderId(), data.getStatusText(), time, data.getTotalPrice()));
		// 已支付的订单不再显示支付
		pay.setVisibility("1".equals(data.getStatus()) ? View.GONE : View.VISIBLE);
		items.clear();
		// getPurchaseInfo must not be null, since addAll throws on a null collection.
		items.addAll(data.getPurchaseInfo());
		detailAdapter.notifyDataSetChanged();
	}

	private String url(String action) {
		// Actions already carry their own "?" and any query, so the account and device parameters
		// are appended with "&", as in "getOrderDetailAction?orderId=7&mid=...".
		return Constants.BASE_URL + action + "&mid=" + pu.getUid() + "&oauth_token=" + pu.getOauth_token()
				+ "&oauth_token_secret=" + pu.getOauth_token_secret() + "&deviceId=" + pu.getImeiNum();
	}

	private class OrderListAsyncTask extends AsyncTask<String, Integer, Boolean> {

		private BaseResult beanResult;
		private final List<TargetResult.DataBean> rows = new ArrayList<TargetResult.DataBean>();

		@Override
		protected Boolean doInBackground(String... params) {
			// Asks for page 1 with preNum 100; no other page is requested.
			beanResult = PublicUtils.getJsonString(new CCM_File_down_up().read_Json_NoThread(url("getMyOrderListAction?page=1&preNum=100")));
			if (beanResult.getCode() != 1000) {
				return false;
			}
			try {
				JSONArray array = new JSONObject(beanResult.getAllMsg()).getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					// Each element is mapped through PublicUtils.JsonToBean; an exception on any
					// element fails the whole list.
					rows.add((TargetResult.DataBean) PublicUtils.JsonToBean(array.getJSONObject(i).toString(), TargetResult.DataBean.class));
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A result that arrives after the screen closed or after a detail opened is dropped,
			// so it cannot overwrite the detail view.
			if (isFinishing() || detail_layout.getVisibility() == View.VISIBLE) {
				return;
			}
			orders.clear();
			orderRows.clear();
			// On failure the lists are still cleared, so stale orders disappear.
			if (result) {
				orders.addAll(rows);
				for (TargetResult.DataBean row : rows) {
					orderRows.add(getString(R.string.order_row, row.getOrderId(), row.getStatusText(), row.getTotalPrice()));
				}
			}
			orderAdapter.notifyDataSetChanged();
			// The empty text is the fixed no-orders string after success and the server message
			// after failure; it shows only when no orders are listed.
			empty_text.setText(result ? getString(R.string.order_empty) : beanResult.getMsg());
			empty_text.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	/** 订单详情或支付，两者都返回该订单 */
	private class OrderAsyncTask extends AsyncTask<String, Integer, Boolean> {

		private final String action;
		private BaseResult beanResult;
		private TargetResult resultBean;

		OrderAsyncTask(String action) {
			this.action = action;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			beanResult = PublicUtils.getJsonString(new CCM_File_down_up().read_Json_NoThread(url(action)));
			// resultBean stays null unless the code is 1000, and a response without data also
			// counts as failure.
			if (beanResult.getCode() == 1000) {
				resultBean = (TargetResult) PublicUtils.JsonToBean(beanResult.getAllMsg(), TargetResult.class);
			}
			return resultBean != null && resultBean.getData() != null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (isFinishing()) {
				return;
			}
			if (result) {
				showDetail(resultBean.getData());
			}
			// A failed request always toasts the server message; a pay request toasts it on
			// success too, while a detail request succeeds silently.
			if (!result || action.startsWith("pay")) {
				Toast.makeText(My_Order_Activity.this, beanResult.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
