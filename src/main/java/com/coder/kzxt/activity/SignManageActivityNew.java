/*
 * Class sign-in manager for teachers, with normal and sound-wave sign-in pages stacked in one
 * container and switched by show and hide. A fragment's button calls onSignClick, and
 * SignAsyncTask then starts or ends the session on the server. While a session runs,
 * MembersAsyncTask polls the signed-in members and reschedules itself through the Handler every 5
 * seconds, and onPause cancels the pending run. Newly seen names are handed to the fragment where
 * the session started. finish returns 1000 with the number and count once a start or end has
 * succeeded.
 */
package com.coder.kzxt.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.CourseClassBean;
import com.coder.kzxt.fragment.NormalSignFragment;
import com.coder.kzxt.fragment.SinVoiceSignFragment;
import com.coder.kzxt.interfaces.IOnClickCallback;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.MyBaseActivity;
import com.coder.kzxt.utils.PublicUtils;
import com.gk.women.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 班级签到：普通签到与声波签到两页，点击中间的按钮开始或结束签到，签到中每5秒刷新已签到的学员；
 * 开始或结束过签到时返回 1000（附签到码 signInNumber 与已签到人数 signCount）
 */
public class SignManageActivityNew extends MyBaseActivity {

	/** 正在进行的签到方式：0 普通签到，1 声波签到 */
	public static int selectPosition;
	/** 是否正在签到 */
	public static boolean isSigning;

	private PublicUtils pu;
	private CourseClassBean bean;
	private TextView tab_normal, tab_voice, sign_number, sign_count;
	private NormalSignFragment normalFragment;
	private SinVoiceSignFragment voiceFragment;
	/**
	 * Holds the server's sign-in code; it starts as "" when the class has none.
	 */
	private String signInNumber;
	private int signCount;
	/**
	 * Set only by a successful start or end, and it decides whether finish returns a result.
	 */
	private boolean isChanged;
	/** 已显示的签到学员 */
	private final Set<String> shownNames = new HashSet<String>();
	private final Handler handler = new Handler();
	private final Runnable refresh = new Runnable() {

		@Override
		public void run() {
			new MembersAsyncTask().executeOnExecutor(Constants.exec);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_manage);
		pu = new PublicUtils(this);
		bean = (CourseClassBean) getIntent().getSerializableExtra("bean");
		// A class that arrives with a non-empty sign-in number is treated as already signing, so
		// polling starts in onResume.
		signInNumber = bean.getSignInNumber() == null ? "" : bean.getSignInNumber();
		isSigning = !TextUtils.isEmpty(signInNumber);
		// Reset on every creation, so names of a session already running are shown on the normal
		// page even if that session was started by sound.
		selectPosition = 0;

		((TextView) findViewById(R.id.title)).setText(R.string.sign_manage);
		((TextView) findViewById(R.id.sign_class)).setText(bean.getClassName() + "  " + bean.getTeachersName());
		tab_normal = (TextView) findViewById(R.id.tab_normal);
		tab_voice = (TextView) findViewById(R.id.tab_voice);
		sign_number = (TextView) findViewById(R.id.sign_number);
		sign_count = (TextView) findViewById(R.id.sign_count);
		showNumber();

		normalFragment = new NormalSignFragment();
		Bundle args = new Bundle();
		// Only the normal page is given the current code; the voice fragment gets no arguments.
		args.putString("signNumber", signInNumber);
		normalFragment.setArguments(args);
		normalFragment.setOnClickCallback(new IOnClickCallback() {

			@Override
			public void onClickCallback() {
				onSignClick(0);
			}
		});
		voiceFragment = new SinVoiceSignFragment();
		voiceFragment.setOnClickCallback(new IOnClickCallback() {

			@Override
			public void onClickCallback() {
				onSignClick(1);
			}
		});
		// Both pages live in one container with voice hidden, so switching tabs keeps each
		// fragment and its animation instead of recreating it.
		getSupportFragmentManager().beginTransaction().add(R.id.sign_container, normalFragment)
				.add(R.id.sign_container, voiceFragment).hide(voiceFragment).commit();
		showTab(0);

		findViewById(R.id.leftImage).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tab_normal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTab(0);
			}
		});
		tab_voice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTab(1);
			}
		});
		// One fetch runs whether or not a session is active; its result reschedules polling only
		// while isSigning is true.
		new MembersAsyncTask().executeOnExecutor(Constants.exec);
	}

	private Fragment fragment(int position) {
		return position == 0 ? normalFragment : voiceFragment;
	}

	private void showTab(int position) {
		// 1 - position picks the other page: 0 hides voice, and 1 hides normal.
		getSupportFragmentManager().beginTransaction().show(fragment(position)).hide(fragment(1 - position)).commit();
		int selected = getResources().getColor(R.color.first_theme);
		int normal = getResources().getColor(R.color.font_black);
		tab_normal.setTextColor(position == 0 ? selected : normal);
		tab_voice.setTextColor(position == 1 ? selected : normal);
	}

	private void showNumber() {
		sign_number.setText(isSigning ? getString(R.string.sign_number, signInNumber) : getString(R.string.sign_tap_start));
	}

	private void animate(int position, boolean start) {
		if (position == 0) {
			if (start) {
				normalFragment.startAnimal();
			} else {
				normalFragment.stopAnimal();
			}
		} else if (start) {
			voiceFragment.startAnimal();
		} else {
			voiceFragment.stopAnimal();
		}
	}

	/** 页面中的按钮已按原状态切换了动画，这里开始或结束签到 */
	private void onSignClick(int position) {
		// Starts a session when none is running and ends the current one otherwise; the page's
		// animation has already been flipped to match.
		new SignAsyncTask(position, !isSigning).executeOnExecutor(Constants.exec);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Polling resumes only for an active session; onPause cancelled any pending refresh.
		if (isSigning) {
			schedule();
		}
	}

	/** 5秒后刷新已签到的学员 */
	private void schedule() {
		// The old refresh is removed first, so at most one is pending however often this is
		// called.
		handler.removeCallbacks(refresh);
		handler.postDelayed(refresh, 5000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(refresh);
	}

	@Override
	public void finish() {
		// Without a successful start or end the result is left unset, so the caller sees no
		// change.
		if (isChanged) {
			Intent intent = new Intent();
			intent.putExtra("signInNumber", signInNumber);
			intent.putExtra("signCount", signCount);
			setResult(1000, intent);
		}
		super.finish();
	}

	private String url(String action) {
		// Each action passed in ends with "?", so "startSignInAction?" becomes BASE_URL +
		// "startSignInAction?&mid=...".
		return Constants.BASE_URL + action + "&mid=" + pu.getUid() + "&oauth_token=" + pu.getOauth_token()
				+ "&oauth_token_secret=" + pu.getOauth_token_secret() + "&deviceId=" + pu.getImeiNum()
				+ "&courseId=" + bean.getCourseId() + "&classId=" + bean.getId() + "&publicCourse=" + bean.getPublicCourse();
	}

	/** 开始或结束签到 */
	private class SignAsyncTask extends AsyncTask<String, Integer, Boolean> {

		private int position;
		private boolean start;
		private BaseResult beanResult;
		private String number;

		SignAsyncTask(int position, boolean start) {
			this.position = position;
			this.start = start;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// start picks the start or end action; the same URL parameters are used for both.
			beanResult = PublicUtils.getJsonString(new CCM_File_down_up().read_Json_NoThread(
					url(start ? "startSignInAction?" : "endSignInAction?")));
			if (beanResult.getCode() != 1000) {
				return false;
			}
			try {
				// Even with code 1000, a response without data.signInNumber fails the task and the
				// animation is reverted.
				number = new JSONObject(beanResult.getAllMsg()).getJSONObject("data").getString("signInNumber");
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (isFinishing()) {
				return;
			}
			if (!result) {
				// Flips the page's animation back to its state before the tap, since the session
				// did not change.
				animate(position, !start);
				PublicUtils.makeToast(SignManageActivityNew.this, beanResult.getMsg());
				return;
			}
			isChanged = true;
			isSigning = start;
			// Takes whatever code the server returned, for an end as well as a start.
			signInNumber = number;
			handler.removeCallbacks(refresh);
			if (start) {
				selectPosition = position;
				// A new session forgets names already shown, so every member of it animates once.
				shownNames.clear();
			}
			showNumber();
			// Runs a fetch at once on the main thread. Its onPostExecute schedules the next one
			// only if signing, so ending a session gets one last count and then stops.
			refresh.run();
		}
	}

	/** 已签到的学员与人数 */
	private class MembersAsyncTask extends AsyncTask<String, Integer, Boolean> {

		private List<String> names = new ArrayList<String>();
		private int total;

		@Override
		protected Boolean doInBackground(String... params) {
			BaseResult beanResult = PublicUtils.getJsonString(new CCM_File_down_up().read_Json_NoThread(
					url("getSignInMemberAction?")));
			if (beanResult.getCode() != 1000) {
				return false;
			}
			try {
				JSONObject data = new JSONObject(beanResult.getAllMsg()).getJSONObject("data");
				total = data.getInt("total");
				JSONArray list = data.getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					names.add(list.getJSONObject(i).getString("userName"));
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A failed fetch returns before schedule, so polling stops until onResume or the next
			// successful start or end.
			if (isFinishing() || !result) {
				return;
			}
			// signCount is the length of the returned list, while total comes from the server. For
			// example, 3 names and total 40 fill the count text with 3 and 40.
			signCount = names.size();
			sign_count.setText(getString(R.string.sign_count, signCount, total));
			List<String> newNames = new ArrayList<String>();
			for (String name : names) {
				// Set.add is true only for a name not yet shown; for example, with A shown and the
				// list [A, B, B], only B is new.
				if (shownNames.add(name)) {
					newNames.add(name);
				}
			}
			if (!newNames.isEmpty()) {
				// Names go to the page where the session started, not necessarily the visible tab.
				if (selectPosition == 0) {
					normalFragment.startRandomTextView(newNames);
				} else {
					voiceFragment.startRandomTextView(newNames);
				}
			}
			if (isSigning) {
				schedule();
			}
		}
	}
}
