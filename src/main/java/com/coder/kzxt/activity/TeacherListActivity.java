/*
 * Base for the teacher's list screens. A subclass calls initList in onCreate to bind the shared
 * views, then load() to fetch. ListAsyncTask requests listUrl() on Constants.exec and turns each
 * object of the reply's data array into a beanClass() instance. Back on the main thread it
 * replaces data and calls showList(). An empty result shows the subclass's emptyText(); a failed
 * one shows the server's message.
 */
package com.coder.kzxt.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.MyBaseActivity;
import com.coder.kzxt.utils.PublicUtils;
import com.gk.women.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 教学管理的列表页：标题栏、列表、加载中和空白提示；列表由接口返回的 data 数组按字段名转成 T
 */
public abstract class TeacherListActivity<T> extends MyBaseActivity {

	protected PublicUtils pu;
	protected TextView title, rightText;
	protected ListView list;
	private ProgressBar loading;
	private TextView empty_text;
	/**
	 * Subclass adapters are built on this list; only its contents are replaced, never the list
	 * itself, so they always see the latest rows.
	 */
	protected final List<T> data = new ArrayList<T>();

	/** 接口名与参数（mid、token、deviceId 之后的部分），如 "getMyClassListAction?" */
	protected abstract String listUrl();

	protected abstract Class<T> beanClass();

	/** 列表为空时的提示 */
	protected abstract int emptyText();

	/** data 已更新，刷新列表 */
	protected abstract void showList();

	protected void initList(int layout) {
		setContentView(layout);
		pu = new PublicUtils(this);
		title = (TextView) findViewById(R.id.title);
		rightText = (TextView) findViewById(R.id.rightText);
		list = (ListView) findViewById(R.id.list);
		loading = (ProgressBar) findViewById(R.id.loading);
		empty_text = (TextView) findViewById(R.id.empty_text);
		findViewById(R.id.leftImage).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * The action must end in '?' or carry parameters already, since the common ones follow with
	 * '&'.
	 */
	protected String url(String action) {
		return Constants.BASE_URL + action + "&mid=" + pu.getUid() + "&oauth_token=" + pu.getOauth_token()
				+ "&oauth_token_secret=" + pu.getOauth_token_secret() + "&deviceId=" + pu.getImeiNum();
	}

	protected void load() {
		new ListAsyncTask().executeOnExecutor(Constants.exec);
	}

	private class ListAsyncTask extends AsyncTask<String, Integer, Boolean> {

		private BaseResult beanResult;
		/**
		 * Rows are collected off the main thread and copied into data only in onPostExecute, so
		 * the adapter's list changes only on the main thread.
		 */
		private List<T> rows = new ArrayList<T>();

		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
			empty_text.setVisibility(View.GONE);
		}

		@Override
		@SuppressWarnings("unchecked")
		protected Boolean doInBackground(String... params) {
			beanResult = PublicUtils.getJsonString(new CCM_File_down_up().read_Json_NoThread(listUrl()));
			// Any code other than 1000 fails before parsing.
			if (beanResult.getCode() != 1000) {
				return false;
			}
			try {
				// A missing data array or a bad element throws, and the whole load fails; partly
				// filled rows never reach data.
				JSONArray array = new JSONObject(beanResult.getAllMsg()).getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					rows.add((T) PublicUtils.JsonToBean(array.getJSONObject(i).toString(), beanClass()));
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The views are left alone when the reply arrives after the screen is closing.
			if (isFinishing()) {
				return;
			}
			loading.setVisibility(View.GONE);
			if (result) {
				// On failure this is skipped, so the previously shown rows stay in data.
				data.clear();
				data.addAll(rows);
				showList();
			}
			// The hint appears in two cases: after a failure, with the server's message, or after
			// a success with zero rows, with the subclass's emptyText().
			if (!result || data.isEmpty()) {
				empty_text.setText(result ? getString(emptyText()) : beanResult.getMsg());
				empty_text.setVisibility(View.VISIBLE);
			}
		}
	}
}
