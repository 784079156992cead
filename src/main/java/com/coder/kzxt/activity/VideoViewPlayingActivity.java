/*
 * Course page with a VideoView on top and the catalogue fragment below. The fragment reaches this
 * screen through getHandler()/setHandler(). playHandler handles three messages: 1 for chapters and
 * tasks, 3 to play a child task by position, and 8 for the title and join state. playTask saves
 * each task as the course's last one, then either opens another screen for it or plays it here. In
 * offline mode the intent's chapters form offlineList, the chosen video starts at once, and each
 * finished video starts the next.
 */
package com.coder.kzxt.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.coder.kzxt.db.DataBaseDao;
import com.coder.kzxt.entity.CourseChApter;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.MyBaseActivity;
import com.coder.kzxt.utils.PlayVideoServer;
import com.coder.kzxt.utils.PublicUtils;
import com.gk.women.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 课程页：上方播放器，下方课程目录（Course_Catalogue_Fragment）。
 * 目录通过 getHandler() 发来消息：1 目录与上次播放位置，3 播放某个任务，8 课程信息。
 */
public class VideoViewPlayingActivity extends MyBaseActivity {

	private PublicUtils pu;
	private String flag;
	private String treeid;
	private String treeName;
	private String publicCourse;
	private TextView title;
	private TextView play_title;
	private TextView join_study;
	private VideoView videoView;
	private Course_Catalogue_Fragment catalogueFragment;
	/** 目录发来的章节与任务（与目录共用同一列表） */
	private ArrayList<HashMap<String, String>> groupList = new ArrayList<HashMap<String, String>>();
	/**
	 * childList.get(g).get(c) is the task at group g, child c. Message 3 indexes it with the
	 * catalogue's positions, so message 1 must have filled it first.
	 */
	private ArrayList<ArrayList<HashMap<String, String>>> childList = new ArrayList<ArrayList<HashMap<String, String>>>();
	/** 离线播放的视频列表（我的课程传入） */
	private ArrayList<HashMap<String, String>> offlineList = new ArrayList<HashMap<String, String>>();
	/**
	 * The task last passed to playTask; playNextOffline looks for its id in offlineList.
	 */
	private HashMap<String, String> playing;

	private final Handler playHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
				case 1:
					// The catalogue packs two lists into videolist: index 0 holds the groups and
					// index 1 the children of each group.
					ArrayList list = bundle.getParcelableArrayList("videolist");
					groupList = (ArrayList<HashMap<String, String>>) list.get(0);
					childList = (ArrayList<ArrayList<HashMap<String, String>>>) list.get(1);
					showJoin(bundle.getString("isJoinStudy"));
					break;
				case 3:
					playTask(childList.get(bundle.getInt("groupPosition")).get(bundle.getInt("childPosition")));
					break;
				case 8:
					title.setText(bundle.getString("title"));
					showJoin(bundle.getString("isJoinStudy"));
					break;
				default:
					break;
			}
		}
	};
	/** 目录在 onAttach 中取走 playHandler 后换上自己的 handler */
	private Handler handler = playHandler;

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * playTask writes keys of the form treeid + "last_tid" and treeid + "last_id", e.g.
	 * "42last_tid" for course 42.
	 */
	public SharedPreferences getSp() {
		return getSharedPreferences("video_record", Context.MODE_PRIVATE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_view_playing);
		pu = new PublicUtils(this);
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		treeid = intent.getStringExtra("treeid");
		treeName = intent.getStringExtra("tree_name");
		publicCourse = intent.getStringExtra("publicCourse");

		title = (TextView) findViewById(R.id.title);
		title.setText(treeName);
		play_title = (TextView) findViewById(R.id.play_title);
		join_study = (TextView) findViewById(R.id.join_study);
		videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setMediaController(new MediaController(this));
		// Runs after every video. Outside offline mode offlineList is empty, so nothing more
		// plays.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				playNextOffline();
			}
		});
		findViewById(R.id.leftImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		join_study.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty login flag means not logged in: the login screen opens with request
				// code 1, and joining waits for another tap after login.
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent login = new Intent(VideoViewPlayingActivity.this, LoginActivity.class);
					login.putExtra("from", "close_login");
					startActivityForResult(login, 1);
				} else {
					new JoinStudyAsyncTask().executeOnExecutor(Constants.exec);
				}
			}
		});

		catalogueFragment = new Course_Catalogue_Fragment();
		Bundle args = new Bundle();
		args.putString("treeid", treeid);
		args.putString("tree_name", treeName);
		args.putString("treepicture", intent.getStringExtra("pic"));
		args.putString("publicCourse", publicCourse);
		catalogueFragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().add(R.id.catalogue_layout, catalogueFragment).commit();

		if ("offline".equals(flag)) {
			ArrayList<CourseChApter> chapters = (ArrayList<CourseChApter>) intent.getSerializableExtra("selectMaps");
			if (chapters != null) {
				for (CourseChApter chapter : chapters) {
					// All chapters' task maps are flattened in order into one list, so the next
					// video can come from the following chapter.
					offlineList.addAll(chapter.getList());
				}
			}
			HashMap<String, String> videoMap = (HashMap<String, String>) intent.getSerializableExtra("video_map");
			// Without video_map nothing plays until the catalogue sends message 3.
			if (videoMap != null) {
				playTask(videoMap);
			}
		}
	}

	private void showJoin(String isJoinStudy) {
		join_study.setVisibility("0".equals(isJoinStudy) ? View.VISIBLE : View.GONE);
	}

	/**
	 * 播放一个任务并记为本课程上次播放的任务。vr、vrpics、mkpics 已由目录打开各自的播放页。
	 */
	private void playTask(HashMap<String, String> task) {
		playing = task;
		// The record is written before the type is checked, so tasks that open another screen are
		// remembered too; commit() writes synchronously.
		getSp().edit().putString(treeid + "last_tid", task.get("tid"))
				.putString(treeid + "last_id", task.get("id")).commit();
		String type = task.get("type");
		String name = task.get("name");
		// Practice tasks open the test paper screen with the task's mediaId as testId.
		if ("practice".equals(type)) {
			Intent intent = new Intent(this, TestpaperFirstActivity.class);
			intent.putExtra("name", name);
			intent.putExtra("testId", task.get("mediaId"));
			intent.putExtra("publicCourse", publicCourse);
			startActivity(intent);
		} else if ("text".equals(type) || "document".equals(type) || "url".equals(type) || "unity3d".equals(type)) {
			Intent intent = new Intent(this, TextView_Link_Activity.class);
			intent.putExtra("title", name);
			intent.putExtra("web_url", fullUrl(task.get("url_content")));
			startActivity(intent);
		} else if ("mk".equals(type)) {
			// mk tasks play from the path the database returns for this tid and id, passed through
			// PlayVideoServer.
			String path = DataBaseDao.getInstance(this).quaryOfflineUrl(task.get("tid"), task.get("id"));
			play(PlayVideoServer.getUrl(path), name);
		} else if (!"vr".equals(type) && !"vrpics".equals(type) && !"mkpics".equals(type)) {
			play(PlayVideoServer.getUrl(fullUrl(task.get("url_content"))), name);
		}
	}

	private void play(String url, String name) {
		play_title.setText(name);
		videoView.setVideoURI(Uri.parse(url));
		videoView.start();
	}

	/** 服务器给出的地址可以是完整地址，也可以是服务器上的路径 */
	private String fullUrl(String url) {
		// A null url passes through unchanged. Otherwise "up/a.mp4" becomes URLHeader +
		// "/up/a.mp4", and "/up/a.mp4" gets no second slash.
		if (url == null || url.startsWith("http")) {
			return url;
		}
		return Constants.URLHeader + (url.startsWith("/") ? "" : "/") + url;
	}

	/** 离线播放时，一个视频放完接着放列表中的下一个 */
	private void playNextOffline() {
		int index = -1;
		// The loop keeps the last match, so a duplicated id resolves to its later position.
		for (int i = 0; i < offlineList.size(); i++) {
			if (TextUtils.equals(offlineList.get(i).get("id"), playing.get("id"))) {
				index = i;
			}
		}
		// Nothing plays after the last video, or when the playing task is not in the list.
		if (index >= 0 && index + 1 < offlineList.size()) {
			playTask(offlineList.get(index + 1));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 登录页（from=close_login）登录成功后返回2，按新用户重新加载目录
		if (requestCode == 1 && resultCode == 2) {
			catalogueFragment.refresh();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		videoView.pause();
	}

	private class JoinStudyAsyncTask extends AsyncTask<String, Integer, Boolean> {
		private String msg;
		private String code;

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// The course id, publicCourse and the user's id and tokens are sent through
				// join_course_study; only the device id goes in the URL.
				String jsonStrDes = new CCM_File_down_up().join_course_study(Constants.BASE_URL
								+ "joinStudyAction?deviceId=" + pu.getImeiNum(), treeid, publicCourse,
						String.valueOf(pu.getUid()), pu.getOauth_token(), pu.getOauth_token_secret());
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The reply is decoded with Decrypt_Utils before it is parsed as JSON.
					JSONObject jsonO = new JSONObject(Decrypt_Utils.decode("w2y0z1cx", jsonStrDes));
					msg = jsonO.optString("msg");
					// getString throws when code is absent; the catch then makes the task return
					// false with code still null.
					code = jsonO.getString("code");
					return "1000".equals(code);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				join_study.setVisibility(View.GONE);
				Toast.makeText(VideoViewPlayingActivity.this, getString(R.string.course_join_success), Toast.LENGTH_SHORT).show();
				// 目录收到 join 后重新加载（加入后不再显示免费、金币标记）
				sendBroadcast(new Intent("join"));
			} else if ("1010".equals(code)) {
				// 收费课程先下单购买
				Intent intent = new Intent(VideoViewPlayingActivity.this, SubmitOrderActivity.class);
				intent.putExtra("targetId", treeid);
				startActivity(intent);
			} else {
				// Any other failure shows the server's msg. When there is none, for example after
				// an empty or unparseable reply, the network error text is shown instead.
				Toast.makeText(VideoViewPlayingActivity.this, TextUtils.isEmpty(msg) ? getString(R.string.net_inAvailable) : msg,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
