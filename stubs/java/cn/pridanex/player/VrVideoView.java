// Stand-in for the VR SDK's cn.pridanex.player.VrVideoView (not available): a 360° video view that
// renders nothing. It keeps the display, interactive and projection modes and the anti-distortion
// flag, plays its source with the platform MediaPlayer (sound only), starts on prepare as ijkplayer
// does, reports prepared, buffering (701/702) and completion to its ijkplayer-style listeners, and
// turns a tap into show/hide of the bound controller.
package cn.pridanex.player;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VrVideoView extends View {
	private static final String TAG = "VrVideoView";

	private int displayMode;
	private int interactiveMode;
	private int projectionMode;
	private boolean antiDistortion;
	private int videoStatus;
	private MediaPlayer player;
	private boolean hasSource;
	private boolean prepared;
	private IVrAttrCallBack attrCallBack;
	private IMediaPlayer.OnPreparedListener onPreparedListener;
	private IMediaPlayer.OnCompletionListener onCompletionListener;
	private IMediaPlayer.OnInfoListener onInfoListener;
	private final IMediaPlayer ijkPlayer = new IMediaPlayer() {
	};

	public VrVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVRMode(int displayMode, int interactiveMode, int projectionMode, boolean antiDistortion) {
		this.displayMode = displayMode;
		this.interactiveMode = interactiveMode;
		this.projectionMode = projectionMode;
		this.antiDistortion = antiDistortion;
	}

	public void init() {
		player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				mp.start();
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(ijkPlayer);
				}
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (onCompletionListener != null) {
					onCompletionListener.onCompletion(ijkPlayer);
				}
			}
		});
		player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return onInfoListener != null && onInfoListener.onInfo(ijkPlayer, what, extra);
			}
		});
		attrCallBack = new AttrCallBack();
	}

	public void setVideoStatus(int videoStatus) {
		this.videoStatus = videoStatus;
	}

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
		onCompletionListener = listener;
	}

	public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
		onInfoListener = listener;
	}

	/** A tap hides the controls when they show and shows them otherwise. */
	public void BindController(final IBaseUiController controller) {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (controller.isCtlVisible()) {
					controller.ctlHide();
				} else {
					controller.ctlShow();
				}
			}
		});
	}

	/** Stops the current source, if any, so a new one can be set. */
	public void stopCallBack() {
		player.reset();
		hasSource = false;
		prepared = false;
	}

	public void setDataSource(String path) {
		try {
			player.setDataSource(path);
			hasSource = true;
		} catch (IOException e) {
			Log.e(TAG, "cannot open " + path, e);
		}
	}

	public void prepare() {
		if (hasSource) {
			player.prepareAsync();
		}
	}

	public void onResume() {
	}

	public void onPause() {
		if (prepared && player.isPlaying()) {
			player.pause();
		}
	}

	public void onDestroy() {
		player.release();
		prepared = false;
	}

	public IVrAttrCallBack getIVrAttrCallBack() {
		return attrCallBack;
	}

	public void seekTo(int msec) {
		if (prepared) {
			player.seekTo(msec);
		}
	}

	/** Milliseconds, 0 until prepared. */
	public long getDuration() {
		return prepared ? player.getDuration() : 0;
	}

	/** Milliseconds, -1 until prepared. */
	public long getCurPosition() {
		return prepared ? player.getCurrentPosition() : -1;
	}

	private class AttrCallBack implements IVrAttrCallBack {

		@Override
		public boolean setProjectionMode(Activity activity, int mode) {
			projectionMode = mode;
			return true;
		}

		@Override
		public boolean setDisplayMode(Activity activity, int mode) {
			displayMode = mode;
			return true;
		}

		@Override
		public boolean setInteractiveMode(Activity activity, int mode) {
			interactiveMode = mode;
			return true;
		}

		@Override
		public boolean getAntiDistortion() {
			return antiDistortion;
		}

		@Override
		public int getProjectionMode() {
			return projectionMode;
		}

		@Override
		public int getDisplayMode() {
			return displayMode;
		}

		@Override
		public int getInteractiveMode() {
			return interactiveMode;
		}

		@Override
		public boolean setAntiDistortion(boolean on) {
			antiDistortion = on;
			return true;
		}

		/** Pauses only while playing; before prepare there is nothing to pause. */
		@Override
		public void pause() {
			if (prepared && player.isPlaying()) {
				player.pause();
			}
		}

		@Override
		public void resume() {
			if (prepared) {
				player.start();
			}
		}

		@Override
		public int getVideoStatus() {
			return videoStatus;
		}

		@Override
		public boolean isPlaying() {
			return prepared && player.isPlaying();
		}

		@Override
		public boolean isToggleFullScreen() {
			return false;
		}
	}
}
