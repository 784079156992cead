/*
 * Plays one video passed as the "Bean" extra, locked to landscape, with the standard media
 * controller. A path starting with "http" is played as is. Any other path gets Constants.URLHeader
 * and exactly one "/" in between, e.g. "v/a.mp4" and "/v/a.mp4" both become URLHeader +
 * "/v/a.mp4". Playback pauses whenever the screen is paused.
 */
package com.coder.kzxt.activity;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.coder.kzxt.entity.VideoListBean;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.MyBaseActivity;
import com.gk.women.R;

/**
 * 横屏播放证书服务的一个视频（extra "Bean"）。
 */
public class VideoPlayingLandScapeActivity extends MyBaseActivity {

	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Orientation is requested before the layout is set.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_video_playing_landscape);
		VideoListBean bean = (VideoListBean) getIntent().getSerializableExtra("Bean");
		((TextView) findViewById(R.id.title)).setText(bean.getvideoName());
		findViewById(R.id.leftImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String uri = bean.getvideoUri();
		if (!uri.startsWith("http")) {
			uri = Constants.URLHeader + (uri.startsWith("/") ? "" : "/") + uri;
		}
		videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(uri));
		videoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		videoView.pause();
	}
}
