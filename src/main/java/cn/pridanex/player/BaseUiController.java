/*
 * Drives the show and hide of a video player's top and bottom control bars, and the orientation
 * switching around them. The constructors store the layouts and video view, then initBase pulls
 * the window, audio and VR attribute services from the context, and initDefaultAnimation builds
 * four slide-and-fade sets. ctlShow and ctlHide flip the shared visible flag and start those sets.
 * The sets' listeners report bar visibility back through the IUiController given to
 * setIUiController. ctlShow also arms a five-second timer that calls ctlHide on the UI thread, and
 * toggleFullScreen requests a new orientation that onConfigurationChanged then applies to the
 * player layout and window flags.
 */
package cn.pridanex.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

public class BaseUiController implements IBaseUiController{

	private static final String TAG = "BaseUiController";

	public Context context;
	public Activity activity;
	
	public VrVideoView vrVideoView;
	private AudioManager audioManager;
	private int mMaxVolume;
	private int volume = -1;
	private float brightness = -1;
	private long newPosition = -1;
	private int gestureValue = -1;
	/**
	 * Taken from vrVideoView in initBase; videoStatus and isSupportGestureSlider read through it
	 * and fall back to -1 or false when it is null.
	 */
	public IVrAttrCallBack iVrAttrCallBack;
	/**
	 * Window service used by getScreenWidth and getScreenHeight, which return -1 while it is null.
	 */
	private WindowManager wm;

	
	// 直接包含uiController的各个Layer.
	public RelativeLayout ctlLayoutTop;
	public RelativeLayout ctlLayoutCenter;
	public RelativeLayout ctlLayoutBottom;
	public RelativeLayout selects_layout;
	
	// 是否自动隐藏UIcontroller
	private boolean autoHideCtl;
	
	// top和bottom layer的状态
	private boolean visible;
	
	/**
	 * Built once in initDefaultAnimation and reused for every show or hide; each set pairs a slide
	 * by one bar height with a fade.
	 */
	private AnimationSet topShowAniSet;
	private AnimationSet topHideAniSet;
	private AnimationSet bottomShowAniSet;
	private AnimationSet bottomHideAniSet;
	
	/**
	 * Set to null by both constructors; the default sets above are what ctlShow and ctlHide run.
	 */
	private CtlAnimationSet ctlAnimationSet;
	/**
	 * Receiver of visibility and full-screen icon updates; null until setIUiController is called,
	 * and every use checks for null, so earlier events are dropped.
	 */
	private IUiController iUiController;
	
	/**
	 * Length in milliseconds of each show or hide animation.
	 */
	private int aniDuration = 300;
	/**
	 * AccelerateInterpolator raises progress to the power 2 × factor, so with 2 the bars move as t
	 * to the fourth: at half time (t = 0.5) they have covered 0.0625 of the distance.
	 */
	private float aniFactor = 2;
	
	/**
	 * While true, ctlShow and ctlHide return without changing anything, so the bars stay as they
	 * are; set through setIsPeiYin.
	 */
	private boolean isPeiYin = false;



	/**
	 * defualt Constructor
	 * @param context
	 * @param ctlLayoutTop
	 * @param ctlLayoutCenter
	 * @param ctlLayoutBottom
	 * @param selects_layout
	 * @param vrVideoView
	 * @param autoHideCtl
	 */
	public BaseUiController(Context context,
			RelativeLayout ctlLayoutTop, RelativeLayout ctlLayoutCenter,
			RelativeLayout ctlLayoutBottom, RelativeLayout selects_layout, VrVideoView vrVideoView, boolean autoHideCtl) {
		// Fields must be assigned before initAll, since initBase reads vrVideoView at once and
		// fails on a null one.
		super();
		this.context = context;
		this.ctlLayoutTop = ctlLayoutTop;
		this.ctlLayoutCenter = ctlLayoutCenter;
		this.ctlLayoutBottom = ctlLayoutBottom;
		this.selects_layout = selects_layout;
		this.vrVideoView = vrVideoView;
		this.autoHideCtl = autoHideCtl;
		this.ctlAnimationSet = null;
		initAll();
	}
	
	public void setIsPeiYin(boolean value) {
		this.isPeiYin = value;
	}

	/**
	 * default constructor with out Animation set but with default animation.
	 * @param context
	 * @param ctlLayoutTop
	 * @param ctlLayoutCenter
	 * @param ctlLayoutBottom
	 * @param vrVideoView
	 */
	public BaseUiController(Context context,
							RelativeLayout ctlLayoutTop, RelativeLayout ctlLayoutCenter,
							RelativeLayout ctlLayoutBottom, VrVideoView vrVideoView) {
		// This form leaves selects_layout null and turns auto-hide on, so ctlShow and ctlHide
		// animate both bars directly.
		super();
		this.context = context;
		this.ctlLayoutTop = ctlLayoutTop;
		this.ctlLayoutCenter = ctlLayoutCenter;
		this.ctlLayoutBottom = ctlLayoutBottom;
		this.vrVideoView = vrVideoView;
		this.autoHideCtl = true;
		this.ctlAnimationSet = null;
		initAll();
	}

	/**
	 *  bundle all init functions together, including basic init & animation init.
	 */
	private void initAll() {
		initBase();
		initDefaultAnimation();
	}

	/**
	 *  init basic variables.
	 */
	private void initBase() {

		// The context must be an Activity; any other Context throws ClassCastException here,
		// during construction.
		this.activity = (Activity)this.context;
		this.wm = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
		this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Maximum STREAM_MUSIC volume index, read once at construction.
		this.mMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		this.iVrAttrCallBack = this.vrVideoView.getIVrAttrCallBack();
		// Bars start as shown, so ctlShow does nothing until a ctlHide has run.
		this.visible = true;
	}

	/**
	 * init default Animation.
	 */
	private void initDefaultAnimation() {

		/* common Alpha animations */
		AlphaAnimation aAniShow = new AlphaAnimation(0, 1);
		AlphaAnimation aAniHide = new AlphaAnimation(1, 0);

		/* top Ctl Show animation**/
		topShowAniSet = new AnimationSet(true);
		// RELATIVE_TO_SELF values multiply the bar's own size, so -1 means one height up: a 50 px
		// bar starts 50 px above its place.
		TranslateAnimation tAniTopShow = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1,
				Animation.RELATIVE_TO_SELF, 0
		);
		// The set was built with shareInterpolator true, so both children take the set's duration
		// and interpolator.
		topShowAniSet.addAnimation(tAniTopShow);
		topShowAniSet.addAnimation(aAniShow);
		topShowAniSet.setDuration(aniDuration);
		// Fill-after keeps the final frame, so a bar stays off-screen and transparent until GONE
		// is applied, and a shown bar stays in place.
		topShowAniSet.setFillAfter(true);
		topShowAniSet.setInterpolator(new AccelerateInterpolator(aniFactor));
		/* top Ctl Hide animation**/
		topHideAniSet = new AnimationSet(true);
		TranslateAnimation tAniTopHide = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1
		);
		topHideAniSet.addAnimation(tAniTopHide);
		topHideAniSet.addAnimation(aAniHide);
		topHideAniSet.setDuration(aniDuration);
		topHideAniSet.setFillAfter(true);
		topHideAniSet.setInterpolator(new AccelerateInterpolator(aniFactor));


		/* bottom Ctl Show animation**/
		bottomShowAniSet = new AnimationSet(true);
		// Mirrors the top bar: a from-Y of 1 starts the bottom bar one own height below its place,
		// e.g. 120 px lower for a 120 px bar.
		TranslateAnimation tAniBottomShow = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1,
				Animation.RELATIVE_TO_SELF, 0
		);
		bottomShowAniSet.addAnimation(tAniBottomShow);
		bottomShowAniSet.addAnimation(aAniShow);
		bottomShowAniSet.setDuration(aniDuration);
		bottomShowAniSet.setFillAfter(true);
		bottomShowAniSet.setInterpolator(new AccelerateInterpolator(aniFactor));
		/* bottm Ctl Hide animation**/
		bottomHideAniSet = new AnimationSet(true);
		TranslateAnimation tAniBottomHide = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1
		);
		bottomHideAniSet.addAnimation(tAniBottomHide);
		bottomHideAniSet.addAnimation(aAniHide);
		bottomHideAniSet.setDuration(aniDuration);
		bottomHideAniSet.setFillAfter(true);
		bottomHideAniSet.setInterpolator(new AccelerateInterpolator(aniFactor));

		/* animation listeners */
		topShowAniSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Animation starts, set top visibility as View.VISIBLE(in case animation start again before it end)
				if(iUiController != null ) {
					iUiController.setCtlTopVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationEnd(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}
		});

		topHideAniSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Animation ends, set top visibility as View.GONE
				if(iUiController != null ) {
					iUiController.setCtlTopVisibility(View.GONE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}
		});

		bottomShowAniSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Animation starts, set bottom visibility as View.VISIBLE(in case animation start again before it end)
				if(iUiController != null ) {
					iUiController.setCtlBottomVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationEnd(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}
		});

		bottomHideAniSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Animation ends, set bottom visibility as View.GONE
				if(iUiController != null ) {
					iUiController.setCtlBottomVisibility(View.GONE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
	}

	/**
	 * get current ScreenOrientation
	 * {@link ActivityInfo#SCREEN_ORIENTATION_LANDSCAPE};
	 * {@link ActivityInfo#SCREEN_ORIENTATION_REVERSE_LANDSCAPE};
	 * {@link ActivityInfo#SCREEN_ORIENTATION_PORTRAIT};
	 * {@link ActivityInfo#SCREEN_ORIENTATION_REVERSE_PORTRAIT};
	 * @return screenOrientation
	 */
	public int getScreenOrientation()
	{
		// Rotation alone is ambiguous, since its meaning depends on whether the device's natural
		// orientation is tall or wide; the pixel size at this rotation tells which.
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int orientation;
		// True when rotation 0 or 180 gives a tall screen, or 90 or 270 a wide one, meaning the
		// natural orientation is portrait; then ROTATION_90 means landscape.
		if ((rotation == Surface.ROTATION_0
				|| rotation == Surface.ROTATION_180) && height > width
				|| (rotation == Surface.ROTATION_90
				|| rotation == Surface.ROTATION_270) && width > height) {
			switch(rotation) {
				case Surface.ROTATION_0:
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				case Surface.ROTATION_90:
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				case Surface.ROTATION_180:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;
				case Surface.ROTATION_270:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
				default:
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
			}
		} else {
			// Natural orientation is landscape, so each mapping shifts by a quarter turn: at
			// ROTATION_90 with width 1200 and height 1920, neither test holds and PORTRAIT is
			// returned.
			switch(rotation) {
				case Surface.ROTATION_0:
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
				case Surface.ROTATION_90:
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					break;
				case Surface.ROTATION_180:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					break;
				case Surface.ROTATION_270:
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					break;
				default:
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
			}
		}

		return orientation;
	}

	/**
	 * setFullScreen flags.
	 * @param fullScreen
	 */
	private void setFullScreen(boolean fullScreen) {
		if (activity != null) {		
			// Fullscreen is changed through the window attributes, and FLAG_LAYOUT_NO_LIMITS is
			// added or cleared together with it.
			android.view.WindowManager.LayoutParams attrs =activity.getWindow().getAttributes();  
			if (fullScreen) {  
				attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				activity.getWindow().setAttributes(attrs);
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			} else {  
				attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				activity.getWindow().setAttributes(attrs);
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);				
			}
		}
	}


	/**
	 * after toggle fullscreen icon clicked. then Screen Rotate.
	 */
	public void toggleFullScreen() {

		// Only SCREEN_ORIENTATION_LANDSCAPE switches to portrait; reverse landscape and both
		// portrait values request LANDSCAPE. The icon argument is true when the new orientation is
		// portrait.
		int screenOrientation =  getScreenOrientation();

		/* 切换手机的方向 */
		if(screenOrientation== ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			if (this.iUiController!=null) {
				this.iUiController.updateFullScreenIcon(true);
			}
		}
		else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			if (this.iUiController!=null) {
				this.iUiController.updateFullScreenIcon(false);
			}
		}
	}


	/**
	 * set videoPlayer size and layout size.
	 * @param newConfig
	 * @param layout
	 * @param heightPixels
	 * @param widthPixels
	 * @param smallPixels
	 */
	public void onConfigurationChanged(Configuration newConfig, final View layout,
			final int heightPixels, final int widthPixels, final int smallPixels) {

		// The width and height arguments are taken as measured in portrait; the posted code swaps
		// them for landscape.
		final boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
		// The resize is posted to this thread's looper so it runs after the current callback
		// returns; new Handler() needs a Looper on the calling thread.
		new Handler().post(new Runnable() {

			public void run() {
				/* set full screen */
				setFullScreen(!isPortrait);

				// Portrait gives the small player: full width, smallPixels tall.
				if(isPortrait) {
					/* Portrait */
					if(layout!=null) {
						ViewGroup.LayoutParams params = layout.getLayoutParams();
						params.height = smallPixels;
						params.width = widthPixels;
						layout.setLayoutParams(params);
						layout.requestLayout();
					}
					else {
						Log.e(TAG, "view is null !");
					}
				} 
				else {
					/* Landscape: swap width and height */
					if(layout!=null) {
						ViewGroup.LayoutParams params = layout.getLayoutParams();
						// Landscape swaps the dimensions: with 1080 passed as widthPixels and 1920
						// as heightPixels, the view becomes 1920 wide and 1080 tall.
						params.height = widthPixels;
						params.width = heightPixels;
						layout.setLayoutParams(params);
					}
					else {
						Log.e(TAG, "view is null !");
					}
				}
			}
		});

		// The icon updates at once, before the posted resize runs.
		if(this.iUiController!=null) {
			this.iUiController.updateFullScreenIcon(isPortrait);
		}
	}



	@Override
	public void endGesture() {
		Log.i(TAG, "endGesture ");
	}

	@Override
	public int getScreenHeight() {
		return wm == null ? -1 : wm.getDefaultDisplay().getHeight();
	}

	@Override
	public int getScreenWidth() {
		return wm == null ? -1 : wm.getDefaultDisplay().getWidth();
	}

	@Override
	public int videoStatus() {
		// -1 when no callback is available; otherwise the value comes straight from the VR view.
		return iVrAttrCallBack == null ? -1 : iVrAttrCallBack.getVideoStatus();
	}
	@Override
	public boolean isSupportGestureSlider() {

		// Gestures are allowed only in plane-full projection, or in sphere projection with motion
		// interaction; sphere (201) with touch (2) gives false.
		boolean ret = false;
		if(iVrAttrCallBack == null) {
			ret = false;
			Log.e(TAG, "iVrAttrCallBack is null !");
		}
		else {

			switch(iVrAttrCallBack.getProjectionMode()) {
			case VRStatus.EVO_PROJECTION_MODE_SPHERE:

				switch(iVrAttrCallBack.getInteractiveMode()) {
				case VRStatus.EVO_INTERACTIVE_MODE_MOTION:
					ret = true;
					break;
				default:
					break;
				}
				break;

			case VRStatus.EVO_PROJECTION_MODE_PLANE_FULL:
				ret = true;
				break;

			default:
				break;
			}
		}
		return ret;
	}


	@Override
	public int getScreenWidthPixel() {
		// Pixel width from the activity's resources; -1 without an activity.
		return activity == null ? -1 : activity.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public int getScreenHeightPixel() {
		return activity == null ? -1 : activity.getResources().getDisplayMetrics().heightPixels;
	}

	@Override
	public boolean isCtlVisible() {
		return visible;
	}
	
	@Override
	public void ctlShow() {
		// No effect while isPeiYin is set or the bars are already marked visible.
		if(!isPeiYin){
			if(!visible) {
				visible = true;
				if(selects_layout != null){
					// An open selection layout is closed instead of animating the bars, yet
					// visible still becomes true and the hide timer is still armed.
					if(selects_layout.getVisibility() == View.VISIBLE){
						selects_layout.setVisibility(View.GONE);
					}else{
						if(ctlLayoutTop != null ) {
							ctlLayoutTop.startAnimation(topShowAniSet);
						}
						if(ctlLayoutBottom != null) {
							ctlLayoutBottom.startAnimation(bottomShowAniSet);
						}
					}
					
				}else{
					if(ctlLayoutTop != null ) {
						ctlLayoutTop.startAnimation(topShowAniSet);
					}
					if(ctlLayoutBottom != null) {
						ctlLayoutBottom.startAnimation(bottomShowAniSet);
					}
				}
				
				// Every show restarts the auto-hide countdown.
				startHideCtlTimer();
			}
		}
	}

	@Override
	public void ctlHide() {
		if(!isPeiYin){
			if(visible) {
				visible = false;
				// The pending auto-hide is cancelled so it cannot fire after this hide.
				cancelHideCtlTimer();
				if(selects_layout != null){
					// As in ctlShow, an open selection layout is closed and the bars are not
					// animated in this call.
					if(selects_layout.getVisibility() == View.VISIBLE){
						selects_layout.setVisibility(View.GONE);
					}else{
						if(ctlLayoutTop != null ) {
							ctlLayoutTop.startAnimation(topHideAniSet);
						}
						if(ctlLayoutBottom != null) {
							ctlLayoutBottom.startAnimation(bottomHideAniSet);
						}
					}
					
				}else{
					if(ctlLayoutTop != null ) {
						ctlLayoutTop.startAnimation(topHideAniSet);
					}
					if(ctlLayoutBottom != null) {
						ctlLayoutBottom.startAnimation(bottomHideAniSet);
					}
				}
				
			}
		}
	}
	
	/**
	 * Timer and task for the auto-hide countdown, replaced on each startHideCtlTimer.
	 */
	private Timer hideCtlTimer;	
	private HideCtlTimerTask ctlTimerTask;
	public void startHideCtlTimer() {
		if(autoHideCtl) {
			// The earlier countdown is cancelled first, so the five-second delay restarts from
			// this call.
			cancelHideCtlTimer();
			hideCtlTimer = new Timer();
			ctlTimerTask = new HideCtlTimerTask();
			// Fires once after 5000 ms on the Timer's background thread.
			hideCtlTimer.schedule(ctlTimerTask, 5000);
		}
	}
	public void cancelHideCtlTimer() {
		if(hideCtlTimer != null) {
			// Cancelling the Timer ends its thread; the references are kept, and the next start
			// creates a new pair.
			hideCtlTimer.cancel();
		}
		if(ctlTimerTask != null) {
			ctlTimerTask.cancel();
		}
	}
	
	private class HideCtlTimerTask extends TimerTask {
		@Override
		public void run() {
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ctlHide();
				}
			});
		}
		
	}
	/********** set and get functions ***********/
	public void setIUiController(IUiController iUiController) {
		// Listeners and orientation code read this field only when they run, so it can be set
		// after construction.
		this.iUiController = iUiController;
	}	
	
	/**
	 * Holder for four animations, one per bar and direction, with plain getters and setters.
	 */
	public class CtlAnimationSet {
		private Animation aniTopShow;
		private Animation aniTopHide;
		private Animation aniBottomShow;
		private Animation aniBottomHide;
		public CtlAnimationSet(
				Animation aniTopShow,
				Animation aniTopHide,
				Animation aniBottomShow, 
				Animation aniBottomHide) 
		{
			this.aniTopShow = aniTopShow;
			this.aniTopHide = aniTopHide;
			this.aniBottomShow = aniBottomShow;
			this.aniBottomHide = aniBottomHide;
		}
		public Animation getAniTopShow() {
			return aniTopShow;
		}
		public void setAniTopShow(Animation aniTopShow) {
			this.aniTopShow = aniTopShow;
		}
		public Animation getAniTopHide() {
			return aniTopHide;
		}
		public void setAniTopHide(Animation aniTopHide) {
			this.aniTopHide = aniTopHide;
		}
		public Animation getAniBottomShow() {
			return aniBottomShow;
		}
		public void setAniBottomShow(Animation aniBottomShow) {
			this.aniBottomShow = aniBottomShow;
		}
		public Animation getAniBottomHide() {
			return aniBottomHide;
		}
		public void setAniBottomHide(Animation aniBottomHide) {
			this.aniBottomHide = aniBottomHide;
		}
		
		
	}

}
