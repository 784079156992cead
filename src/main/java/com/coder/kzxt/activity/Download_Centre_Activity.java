/*
 * Adds one line per download record, with its file name and a state label taken from the
 * download_states array.
 */
package com.coder.kzxt.activity;

import android.os.Bundle;

import com.coder.kzxt.db.DataBaseDao;
import com.gk.women.R;

import java.util.ArrayList;

/**
 * 下载中心：下载记录中的每个任务，名称和下载状态（等待、下载中、暂停、已完成）。
 */
public class Download_Centre_Activity extends PlainScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(R.string.plain_download_centre);
		DataBaseDao dao = DataBaseDao.getInstance(this);
		ArrayList<String> ids = dao.getVideoIds();
		ArrayList<String> states = dao.query_All_DownStatus();
		String[] stateNames = getResources().getStringArray(R.array.download_states);
		// ids and states are paired by index, so both queries must return rows in the same order,
		// and each state must parse to an index into download_states.
		for (int i = 0; i < ids.size(); i++) {
			addLine(dao.query_item_filename(ids.get(i)) + "    " + stateNames[Integer.parseInt(states.get(i))]);
		}
	}
}
