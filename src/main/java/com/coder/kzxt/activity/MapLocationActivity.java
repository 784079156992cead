/*
 * Shows the current place and the places nearby. onCreate asks for coarse location; if granted,
 * locate reads the last network location, and NearbyPlaceAsyncTask sends its coordinates to
 * getNearbyPlaceAction, whose address and pois fill the list. Denial, cancel, no location or a
 * failed request all end in showPlace, with a null place when no address came back.
 */
package com.coder.kzxt.activity;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.coder.kzxt.adapter.MapLocationAdapter;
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
 * 我的位置：第一行是当前位置（打勾），下面是附近的地点。位置取自系统最近一次的网络定位，
 * 地点名称由服务器按经纬度给出。
 */
public class MapLocationActivity extends MyBaseActivity {

	private PublicUtils pu;
	/**
	 * Shared with the adapter and replaced only on the main thread, in onPostExecute.
	 */
	private final List<PoiItem> pois = new ArrayList<PoiItem>();
	private MapLocationAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_location);
		pu = new PublicUtils(this);
		((TextView) findViewById(R.id.title)).setText(R.string.map_location);
		findViewById(R.id.leftImage).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new MapLocationAdapter(this, pois);
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		// Denial and cancel are handled alike: the first row shows that no place was found.
		requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, false,
				getString(R.string.permission_location), new RequestPermissionCallBack() {

					@Override
					public void granted() {
						locate();
					}

					@Override
					public void denied() {
						showPlace(null);
					}

					@Override
					public void cancel() {
						showPlace(null);
					}
				});
	}

	private void locate() {
		Location location = null;
		try {
			location = ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (location == null) {
			showPlace(null);
		} else {
			new NearbyPlaceAsyncTask(location).executeOnExecutor(Constants.exec);
		}
	}

	/** 没有位置时第一行显示定位失败 */
	private void showPlace(String place) {
		adapter.setCurrentPosition(place);
		adapter.notifyDataSetChanged();
	}

	private class NearbyPlaceAsyncTask extends AsyncTask<String, Integer, Boolean> {

		private final Location location;
		private String address;
		/**
		 * Filled on the background thread and copied to pois only in onPostExecute, so the
		 * adapter's list is never touched off the main thread.
		 */
		private final List<PoiItem> rows = new ArrayList<PoiItem>();

		NearbyPlaceAsyncTask(Location location) {
			this.location = location;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			BaseResult beanResult = PublicUtils.getJsonString(new CCM_File_down_up().read_Json_NoThread(Constants.BASE_URL
					+ "getNearbyPlaceAction?latitude=" + location.getLatitude() + "&longitude=" + location.getLongitude()
					+ "&mid=" + pu.getUid() + "&deviceId=" + pu.getImeiNum()));
			// Only code 1000 counts as success; any other leaves address null and rows empty.
			if (beanResult.getCode() != 1000) {
				return false;
			}
			try {
				JSONObject data = new JSONObject(beanResult.getAllMsg()).getJSONObject("data");
				address = data.getString("address");
				JSONArray array = data.getJSONArray("pois");
				for (int i = 0; i < array.length(); i++) {
					JSONObject poi = array.getJSONObject(i);
					// Each poi needs id, latitude, longitude, title and snippet; a missing key
					// throws, which ends the parse with the address kept and only the earlier pois
					// added.
					rows.add(new PoiItem(poi.getString("id"), new LatLonPoint(poi.getDouble("latitude"), poi.getDouble("longitude")),
							poi.getString("title"), poi.getString("snippet")));
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs whatever the result: on failure the list is emptied, and the first row shows
			// the failure unless an address was read.
			pois.clear();
			pois.addAll(rows);
			showPlace(address);
		}
	}
}
