/*
 * Screen for choosing which of the user's classes should receive something. onCreate binds a
 * multiple-choice list to the titles list and starts ClassListAsyncTask. On success, that task
 * fills the parallel classes and titles lists on the main thread. On confirm, the checked
 * positions are mapped back to class maps, saved through PublicUtils.setReceiveList, and the
 * screen finishes with result 1.
 */
package com.coder.kzxt.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.MyBaseActivity;
import com.coder.kzxt.utils.PublicUtils;
import com.gk.women.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the user's classes to choose from. The chosen ones (classId, title) are stored with
 * PublicUtils.setReceiveList and the screen returns 1.
 */
public class SelectReceiveActivity extends MyBaseActivity {

	private PublicUtils pu;
	private ListView receive_list;
	private TextView empty_text;
	/**
	 * Parallel to titles: index i in both lists is the same class, so a checked list position i
	 * selects classes.get(i).
	 */
	private ArrayList<HashMap<String, String>> classes = new ArrayList<HashMap<String, String>>();
	private ArrayList<String> titles = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_receive);
		pu = new PublicUtils(this);
		((TextView) findViewById(R.id.title)).setText(R.string.plain_select_receive);
		findViewById(R.id.leftImage).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView rightText = (TextView) findViewById(R.id.rightText);
		rightText.setText(R.string.plain_confirm);
		rightText.setVisibility(View.VISIBLE);
		// With nothing checked, an empty list is still saved and result 1 is still returned.
		rightText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<HashMap<String, String>> chosen = new ArrayList<HashMap<String, String>>();
				SparseBooleanArray checked = receive_list.getCheckedItemPositions();
				// checked.get(i) is false for any position never checked, so the loop is correct
				// without bounds checks on the sparse array.
				for (int i = 0; i < classes.size(); i++) {
					if (checked.get(i)) {
						chosen.add(classes.get(i));
					}
				}
				pu.setReceiveList(chosen);
				setResult(1);
				finish();
			}
		});
		empty_text = (TextView) findViewById(R.id.empty_text);
		receive_list = (ListView) findViewById(R.id.receive_list);
		// The adapter is built over the titles list itself, so items appended to titles show after
		// notifyDataSetChanged.
		receive_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, titles));
		new ClassListAsyncTask().executeOnExecutor(Constants.exec);
	}

	private class ClassListAsyncTask extends AsyncTask<String, Integer, Boolean> {

		private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		private String msg;

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String jsonStrDes = new CCM_File_down_up().read_Json_NoThread(Constants.BASE_URL
						+ "getMyClassListAction?mid=" + pu.getUid() + "&oauth_token=" + pu.getOauth_token()
						+ "&oauth_token_secret=" + pu.getOauth_token_secret() + "&deviceId=" + pu.getImeiNum());
				// An empty or null response counts as failure and leaves msg null, so the empty
				// view shows the no-class text.
				if (TextUtils.isEmpty(jsonStrDes)) {
					return false;
				}
				JSONObject jsonO = new JSONObject(Decrypt_Utils.decode("w2y0z1cx", jsonStrDes));
				// msg is read before the code check so a server refusal still has its message for
				// the empty view.
				msg = jsonO.optString("msg");
				// Success requires code "1000" exactly; the code is compared as a string.
				if (!jsonO.getString("code").equals("1000")) {
					return false;
				}
				JSONArray data = jsonO.getJSONArray("data");
				// A missing key in any item throws and fails the whole load. The partly filled
				// list is then dropped, because onPostExecute copies it only when the result is
				// true.
				for (int i = 0; i < data.length(); i++) {
					JSONObject item = data.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("classId", item.getString("classId"));
					map.put("title", item.getString("className"));
					list.add(map);
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Skips UI work when the screen is already closing.
			if (isFinishing()) {
				return;
			}
			if (result) {
				for (HashMap<String, String> map : list) {
					classes.add(map);
					titles.add(map.get("title"));
				}
				((ArrayAdapter<?>) receive_list.getAdapter()).notifyDataSetChanged();
			}
			if (classes.isEmpty()) {
				// The server msg is shown only when the load failed and msg is non-empty. For
				// example, code "1001" with msg "x" shows "x", while success with no classes shows
				// the no-class text.
				empty_text.setText(result || TextUtils.isEmpty(msg) ? getString(R.string.plain_no_class) : msg);
				empty_text.setVisibility(View.VISIBLE);
			}
		}
	}
}
