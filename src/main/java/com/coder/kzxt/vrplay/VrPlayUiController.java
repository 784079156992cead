/*
 * Drives the on-screen controls of a VR video player. It binds the views in the top, centre and
 * bottom control layouts, reacts to their clicks and seek drags, and draws the gesture feedback
 * and playback state that the base player reports through the IUiController callbacks. Play, mode
 * and seek actions go to iVrAttrCallBack or vrVideoView, both inherited from BaseUiController,
 * while most top buttons only pass a number to the OnClickTopListenter registered with
 * setOnClickTop. A self-reposting uiHandler message refreshes the seek bar and time text once a
 * second. The caller-set isJianJi and isPeiYin flags change which controls the visibility methods
 * show and what the back button does.
 */
package com.coder.kzxt.vrplay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.pridanex.player.BaseUiController;
import cn.pridanex.player.IUiController;
import cn.pridanex.player.VRStatus;
import cn.pridanex.player.VrVideoView;

import com.gk.women.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class VrPlayUiController extends BaseUiController implements IUiController {
    private static final String TAG = "VrPlayUiController";
    private ImageView btnBack;
    private TextView txtMovieName;
    private ImageButton projection;
    private ImageButton btnFullScreen;
    private ImageButton btnJianJi;
    private ImageButton btnPeiYin;
    private SeekBar seekBar;
    private ImageView play;
    private ImageView play_center;
    private TextView txtCurTime;
    private ProgressBar progress;
    private TextView tv_progress;
    private ImageButton btnAntiDistortion;
    private ImageView btnInteractiveMode;
    private ImageView fullScreen;
    /**
     * Formatted total duration, set by initDuration. While it is null the periodic refresh skips
     * its update, so no "current/total" text is drawn before playStart.
     */
    private String videoTimeString = null;
    private boolean antiDistortion;
    /**
     * These cached modes are read once in initVRMode. The click handlers ask iVrAttrCallBack for
     * the current mode each time instead of using them.
     */
    private int disPlayMode;
    private int interactiveMode;
    private int projectionMode;
    /**
     * Fluent view helper bound to the inherited activity, used by the volume, brightness and
     * seek-gesture feedback methods.
     */
    private Query query;
    private boolean isJianJi = false;
    private boolean isPeiYin = false;
    /**
     * Receives the numeric codes from the top buttons. Those listeners call it without a null
     * check, so it must be registered before any of those buttons is clicked.
     */
    private OnClickTopListenter onClickTopListenter;

    public VrPlayUiController(Context context,
                              RelativeLayout ctlLayoutTop,
                              RelativeLayout ctlLayoutCenter,
                              RelativeLayout ctlLayoutBottom,
                              RelativeLayout selects_layout,
                              VrVideoView vrVideo,
                              boolean autoHideCtl) {
        super(context, ctlLayoutTop,
                ctlLayoutCenter,
                ctlLayoutBottom,
                selects_layout,
                vrVideo,
                autoHideCtl);
        // initAll runs after super returns, so it relies on the base constructor having set
        // ctlLayoutTop, ctlLayoutCenter, ctlLayoutBottom, activity and, for initVRMode,
        // iVrAttrCallBack.
        this.initAll();
    }

    public void setOnClickTop(OnClickTopListenter onClickTopListenter) {
        this.onClickTopListenter = onClickTopListenter;
    }

    /**
     * Hides the three top mode buttons now. A later setCtlTopVisibility can show them again when
     * selects_layout is non-null.
     */
    public void setViewDis() {
        this.btnAntiDistortion.setVisibility(View.GONE);
        this.projection.setVisibility(View.GONE);
        this.btnFullScreen.setVisibility(View.GONE);
    }

    /**
     * Shows both buttons immediately. They follow later show and hide cycles only if
     * isJianJi(true) was also set, because setCtlTopVisibility checks that flag.
     */
    public void setJianjiShow() {
        this.btnJianJi.setVisibility(View.VISIBLE);
        this.btnPeiYin.setVisibility(View.VISIBLE);
    }

    public void isJianJi(boolean isJianJi) {
        this.isJianJi = isJianJi;
    }

    /**
     * Passing true hides the seek bar at once and tells the base class through setIsPeiYin.
     * Passing false does not re-show the seek bar here; that waits for the next
     * setCtlBottomVisibility call.
     */
    public void isPeiYin(boolean isPeiYin) {
        this.isPeiYin = isPeiYin;
        if (isPeiYin) {
            seekBar.setVisibility(View.GONE);
        }
        setIsPeiYin(isPeiYin);
    }

    /**
     * The order is required. initBase registers this controller and creates query, initUI must
     * bind the views before initListener attaches to them, and initVRMode needs btnInteractiveMode
     * already bound.
     */
    private void initAll() {
        initBase();
        initUI();
        initListener();
        initVRMode();
    }

    private void initBase() {
        this.setIUiController(this);
        query = new Query(activity);

    }

    /**
     * Each lookup is scoped to the layout that holds the view. If an id is missing from that
     * layout the field stays null and initListener fails on it.
     */
    private void initUI() {
        this.btnBack = (ImageView) ctlLayoutTop.findViewById(R.id.evo_mp_ctl_top_back);
        this.txtMovieName = (TextView) ctlLayoutTop.findViewById(R.id.evo_mp_ctl_top_movie_name);
        this.btnAntiDistortion = (ImageButton) ctlLayoutTop.findViewById(R.id.evo_mp_ctl_top_anti_distortion);
        this.projection = (ImageButton) ctlLayoutTop.findViewById(R.id.evo_mp_ctl_top_projection);
        this.btnFullScreen = (ImageButton) ctlLayoutTop.findViewById(R.id.evo_mp_ctl_top_display_mode);
        this.btnJianJi = (ImageButton) ctlLayoutTop.findViewById(R.id.evo_mp_ctl_top_jianji);
        this.btnPeiYin = (ImageButton) ctlLayoutTop.findViewById(R.id.evo_mp_ctl_top_peiyin);
        this.progress = (ProgressBar) ctlLayoutCenter.findViewById(R.id.progress);
        this.tv_progress = (TextView) ctlLayoutCenter.findViewById(R.id.tv_progress);
        this.seekBar = (SeekBar) ctlLayoutBottom.findViewById(R.id.evo_mp_ctl_seek_bar);
        this.play = (ImageView) ctlLayoutBottom.findViewById(R.id.evo_mp_ctl_bottom_play_start);
        this.play_center = (ImageView) ctlLayoutCenter.findViewById(R.id.evo_mp_ctl_bottom_play_start_center);
        this.txtCurTime = (TextView) ctlLayoutBottom.findViewById(R.id.evo_mp_ctl_bottom_time);
        this.btnInteractiveMode = (ImageView) ctlLayoutBottom.findViewById(R.id.evo_mp_ctl_bottom_interactive_mode);
        this.fullScreen = (ImageView) ctlLayoutBottom.findViewById(R.id.evo_mp_ctl_bottom_fullscreen);
    }

    /**
     * Selects both play buttons, which is the state used for paused elsewhere, and hides the
     * loading indicator. It does not pause the player itself.
     */
    public void onActivityPause() {
        play.setSelected(true);
        play_center.setSelected(true);
        progress.setVisibility(View.GONE);
        tv_progress.setVisibility(View.GONE);
    }

    private void initListener() {
        this.btnBack.setOnClickListener(new BackOnClickListener());
        this.btnAntiDistortion.setOnClickListener(new AntiDistortionOnClickListener());
        this.projection.setOnClickListener(new ProjectionOnClickListener());
        this.btnFullScreen.setOnClickListener(new FullScreenOnClickListener());
        // Both play buttons get their own instance of the same listener, and every path here
        // updates their selected state together.
        this.play.setOnClickListener(new PlayOnclickListener());
        this.play_center.setOnClickListener(new PlayOnclickListener());
        this.btnInteractiveMode.setOnClickListener(new InteractiveModeOnclickListener());
        this.fullScreen.setOnClickListener(new DisplayModeOnClickListener());
        this.seekBar.setOnSeekBarChangeListener(new SeekBarOnSeekBarChangeListener());
        btnJianJi.setOnClickListener(new JianJiOnClickListener());
        btnPeiYin.setOnClickListener(new PeiYinOnClickListener());
    }

    /**
     * When iVrAttrCallBack is still null, only an error is logged. The cached modes then keep
     * their defaults of 0 and false, and the interactive button's selection is left unset.
     */
    private void initVRMode() {
        if (this.iVrAttrCallBack == null) {
            Log.e(TAG, "");
        } else {
            projectionMode = iVrAttrCallBack.getProjectionMode();
            disPlayMode = iVrAttrCallBack.getDisplayMode();
            interactiveMode = iVrAttrCallBack.getInteractiveMode();
            antiDistortion = iVrAttrCallBack.getAntiDistortion();

            // A selected btnInteractiveMode stands for motion mode. Any other mode value leaves
            // the selection untouched.
            switch (interactiveMode) {
                case VRStatus.EVO_INTERACTIVE_MODE_MOTION:
                    btnInteractiveMode.setSelected(true);
                    break;
                case VRStatus.EVO_INTERACTIVE_MODE_TOUCH:
                    btnInteractiveMode.setSelected(false);
                    break;
                default:
                    break;
            }
        }
    }

    private class PeiYinOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            onClickTopListenter.setClickNo(5);
        }
    }

    private class JianJiOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            onClickTopListenter.setClickNo(3);
        }
    }

    public void setMovieName(String movieName) {
        this.txtMovieName.setText(movieName);
    }

    private class BackOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // With either flag set, back is routed to the listener as code 4 instead of finishing
            // the host. This branch casts context, so it must be an Activity.
            if (isJianJi || isPeiYin) {
                onClickTopListenter.setClickNo(4);
            } else {
                ((Activity) context).finish();
            }
        }
    }

    private class AntiDistortionOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onClickTopListenter.setClickNo(0);
        }
    }

    private class ProjectionOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onClickTopListenter.setClickNo(1);
        }
    }

    private class FullScreenOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onClickTopListenter.setClickNo(2);
        }
    }

    private class PlayOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The hide timer is cancelled while the tap is handled and restarted at the end, so
            // the controls stay up for a full period after the tap.
            cancelHideCtlTimer();
            if (iVrAttrCallBack != null) {
                // The toggle follows the player's real state, not the button's. A selected button
                // means paused, and the listener hears 10 on pause and 11 on resume.
                if (iVrAttrCallBack.isPlaying()) {
                    play.setSelected(true);
                    play_center.setSelected(true);
                    iVrAttrCallBack.pause();

                    if (onClickTopListenter != null) {
                        onClickTopListenter.setClickNo(10);
                    }
                } else {
                    play.setSelected(false);
                    play_center.setSelected(false);
                    iVrAttrCallBack.resume();

                    if (onClickTopListenter != null) {
                        onClickTopListenter.setClickNo(11);
                    }
                }
            } else {
                Log.e(TAG, "iVrAttrCallBack is null !");
            }
            startHideCtlTimer();
        }
    }

    /**
     * Unlike the play click handler, this method and resumVrPlay do nothing when the player is
     * already in the target state, and they notify no listener.
     */
    public void stopVrPlay() {
        if (iVrAttrCallBack != null) {
            if (iVrAttrCallBack.isPlaying()) {
                play.setSelected(true);
                play_center.setSelected(true);
                iVrAttrCallBack.pause();
            }
        }
    }

    public void resumVrPlay() {
        if (iVrAttrCallBack != null) {
            if (!iVrAttrCallBack.isPlaying()) {
                play.setSelected(false);
                play_center.setSelected(false);
                iVrAttrCallBack.resume();
            }
        }
    }

    private class InteractiveModeOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            cancelHideCtlTimer();
            if (iVrAttrCallBack != null) {
                // The mode is read fresh on each click and flips between motion and touch. The
                // button selection is set to match the new mode, and unknown values are only
                // logged.
                int interMode = iVrAttrCallBack.getInteractiveMode();
                switch (interMode) {
                    case VRStatus.EVO_INTERACTIVE_MODE_MOTION:
                        btnInteractiveMode.setSelected(false);
                        iVrAttrCallBack.setInteractiveMode((Activity) context, VRStatus.EVO_INTERACTIVE_MODE_TOUCH);
                        break;
                    case VRStatus.EVO_INTERACTIVE_MODE_TOUCH:
                        btnInteractiveMode.setSelected(true);
                        iVrAttrCallBack.setInteractiveMode((Activity) context, VRStatus.EVO_INTERACTIVE_MODE_MOTION);
                        break;
                    default:
                        Log.i(TAG, "无此Interactive属性:" + interMode);
                        break;
                }
                startHideCtlTimer();
            } else {
                Log.e(TAG, "iVrAttrCallBack is null !");
            }
        }
    }

    private class SeekBarOnSeekBarChangeListener implements android.widget.SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress is in milliseconds because initDuration sets the maximum to the duration.
            // While dragging, only the current time is shown; the "/total" suffix returns on the
            // next refresh.
            txtCurTime.setText(formatShowTime(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Removing the pending refresh stops the one-second loop from overwriting the thumb
            // position during the drag.
            cancelHideCtlTimer();
            uiHandler.removeMessages(UPDATE_MOVIE_TIME);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The player seeks only once, on release. The immediate refresh message then restarts
            // the one-second loop.
            int iSeekPos = seekBar.getProgress();
            if (vrVideoView != null) {
                vrVideoView.seekTo(iSeekPos);
            }
            uiHandler.sendEmptyMessage(UPDATE_MOVIE_TIME);
            startHideCtlTimer();
        }
    }

    /**
     * The value is treated as epoch milliseconds and formatted in UTC, so it reads as elapsed
     * time. For example, 754000 ms gives "00:12:34" and 3725000 ms gives "01:02:05".
     */
    private String formatShowTime(long time) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        Log.i(TAG, "milliseconds = " + time);

        SimpleDateFormat formatter;
        // Whole minutes decide the pattern. Below 60 minutes, the "00" in the pattern is copied
        // literally, so the hour field always prints as 00.
        if (time / (1000 * 60) >= 60) {
            formatter = new SimpleDateFormat("HH:mm:ss");
        } else {
            formatter = new SimpleDateFormat("00:mm:ss");
        }
        // durations are formatted as UTC so the local offset is not added
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        return formatter.format(calendar.getTime());
    }

    @Override
    public void volumeUpdate(int volumePercent) {
        Log.i(TAG, "volumePercent = " + volumePercent);
        // A volume of 0 shows "off" and any other value shows a percentage, such as 45 giving
        // "45%".
        String txt = volumePercent + "%";
        if (volumePercent == 0)
            txt = "off";
        // The box and its label are both made visible here. Only the box is hidden again in
        // volumeEndGesture.
        query.id(ctlLayoutCenter, R.id.app_video_volume_box).visible();
        query.id(ctlLayoutCenter, R.id.app_video_volume).text(txt).visible();
    }

    @Override
    public void volumeEndGesture() {
        query.id(ctlLayoutCenter, R.id.app_video_volume_box).gone();
    }

    @Override
    public void brightnessUpdate(int brightnessPercent) {
        Log.i(TAG, "brightnessPercent = " + brightnessPercent);
        query.id(ctlLayoutCenter, R.id.app_video_brightness_box).visible();
        // Unlike volumeUpdate, this sets the label text without making the label itself visible,
        // so it relies on the label's existing visibility inside the box.
        query.id(ctlLayoutCenter, R.id.app_video_brightness).text(brightnessPercent + "%");
    }

    @Override
    public void brightnessEndGesture() {
        query.id(ctlLayoutCenter, R.id.app_video_brightness_box).gone();
    }

    @Override
    public void forwardUpdate(long forwardStep) {
        Log.i(TAG, "forwardStep = " + forwardStep);
        query.id(ctlLayoutCenter, R.id.app_video_forward_box).visible();
        query.id(ctlLayoutCenter, R.id.app_video_forward).text(generateTime(forwardStep));
    }

    @Override
    public void forwardEndGesture() {
        query.id(ctlLayoutCenter, R.id.app_video_forward_box).gone();
    }

    @Override
    public void backwardUpdate(long backwardStep) {
        Log.i(TAG, "backwardStep = " + backwardStep);
        query.id(ctlLayoutCenter, R.id.app_video_backward_box).visible();
        // The step is negated before formatting, so a negative backward step is shown as a
        // positive duration.
        query.id(ctlLayoutCenter, R.id.app_video_backward).text(generateTime(-1 * backwardStep));
    }

    @Override
    public void backwardEndGesture() {
        query.id(ctlLayoutCenter, R.id.app_video_backward_box).gone();
    }

    /**
     * Splits milliseconds into parts and drops the hour field when it is zero. For example, 75000
     * gives "01:15" and 3725000 gives "01:02:05".
     */
    private String generateTime(long step) {

        // Integer division drops the sub-second remainder, so 1999 ms counts as 1 second.
        int totalSeconds = (int) (step / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }

    @Override
    public void playStart() {
        // The duration is set first so that videoTimeString is non-null before the refresh loop
        // starts. Otherwise the first refresh would skip its update.
        initDuration();
        uiHandler.sendEmptyMessage(UPDATE_MOVIE_TIME);
        play.setSelected(false);
        play_center.setSelected(false);
    }


    /**
     * The duration is cast to int and used as the seek bar maximum, so seek bar units are
     * milliseconds. A 90-minute video gives a maximum of 5400000 and the text "00:00:00/01:30:00".
     */
    private void initDuration() {
        int iDuration = 0;
        if (vrVideoView != null) {
            iDuration = (int) vrVideoView.getDuration();
        }
        seekBar.setProgress(0);
        seekBar.setMax(iDuration);
        videoTimeString = formatShowTime(iDuration);
        txtCurTime.setText("00:00:00/" + videoTimeString);
    }

    @Override
    public void playComplete() {
        // Stops the refresh loop and puts both play buttons in the selected, paused state, so the
        // next tap resumes playback.
        this.cancelHideCtlTimer();
        uiHandler.removeMessages(UPDATE_MOVIE_TIME);
        play.setSelected(true);
        play_center.setSelected(true);
    }

    @Override
    public void showLoading() {
        progress.setVisibility(View.VISIBLE);
        tv_progress.setVisibility(View.VISIBLE);
        play_center.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        progress.setVisibility(View.GONE);
        tv_progress.setVisibility(View.GONE);
        // The centre play button comes back only while the controls are shown and the PeiYin flag
        // is off, matching the rule in setCtlBottomVisibility.
        if (ctlLayoutTop.getVisibility() == View.VISIBLE && !isPeiYin) {
            play_center.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateFullScreenIcon(boolean isFullScreen) {
    }

    public final int UPDATE_MOVIE_TIME = 0;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread. Because it touches
     * views, this controller must be created on the UI thread.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_MOVIE_TIME: {
                    if (vrVideoView != null) {
                        int iCurPos = (int) vrVideoView.getCurPosition();
                        // A negative position or a missing duration text skips only the view
                        // update. The message is still reposted, so the loop keeps running.
                        if (iCurPos >= 0 && videoTimeString != null) {
                            seekBar.setProgress(iCurPos);
                            txtCurTime.setText(formatShowTime(iCurPos) + "/" + videoTimeString);
                        }
                    }
                    // Reposts every 1000 ms. Only removeMessages(UPDATE_MOVIE_TIME), in
                    // playComplete and onStartTrackingTouch, ends the loop.
                    uiHandler.sendEmptyMessageDelayed(UPDATE_MOVIE_TIME, 1000);
                }
                break;
            }
        }
    };

    @Override
    public void setCtlTopVisibility(int visibility) {
        this.btnBack.setVisibility(visibility);
        this.txtMovieName.setVisibility(visibility);
        // When selects_layout is null, the three mode buttons keep whatever visibility they
        // already have.
        if (selects_layout != null) {
            this.btnAntiDistortion.setVisibility(visibility);
            this.projection.setVisibility(visibility);
            this.btnFullScreen.setVisibility(visibility);
        }

        // The two extra buttons take part in show and hide cycles only while the isJianJi flag is
        // set.
        if (isJianJi) {
            this.btnPeiYin.setVisibility(visibility);
            this.btnJianJi.setVisibility(visibility);
        }
    }

    @Override
    public void setCtlBottomVisibility(int visibility) {
        // In PeiYin mode the seek bar is forced to GONE whatever visibility is requested.
        if (isPeiYin) {
            this.seekBar.setVisibility(View.GONE);
        } else {
            this.seekBar.setVisibility(visibility);
        }
        this.play.setVisibility(visibility);
        // The centre play button is toggled only while the loading spinner is hidden, so it never
        // appears on top of the loading indicator.
        if (this.progress.getVisibility() == View.GONE && !isPeiYin) {
            this.play_center.setVisibility(visibility);
        }
        this.txtCurTime.setVisibility(visibility);
        this.btnInteractiveMode.setVisibility(visibility);
        this.fullScreen.setVisibility(visibility);
    }

    private class DisplayModeOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            cancelHideCtlTimer();

            if (iVrAttrCallBack != null) {
                int dispMode = iVrAttrCallBack.getDisplayMode();
                // Switches between normal and glass display. A selected fullScreen button stands
                // for glass mode, and unknown modes are only logged.
                switch (dispMode) {
                    case VRStatus.EVO_DISPLAY_MODE_NORMAL:
                        fullScreen.setSelected(true);
                        iVrAttrCallBack.setDisplayMode((Activity) context, VRStatus.EVO_DISPLAY_MODE_GLASS);
                        break;
                    case VRStatus.EVO_DISPLAY_MODE_GLASS:
                        fullScreen.setSelected(false);
                        iVrAttrCallBack.setDisplayMode((Activity) context, VRStatus.EVO_DISPLAY_MODE_NORMAL);
                        break;
                    default:
                        Log.i(TAG, "无此Display属性:" + dispMode);
                        break;
                }
            } else {
                Log.e(TAG, "iVrAttrCallBack is null !");
            }
            // The hide timer is restarted whether or not the callback was available, unlike the
            // interactive-mode handler.
            startHideCtlTimer();
        }
    }

    /**
     * Small fluent helper. id() picks a view, and each following call acts on that view. If the id
     * is not found, the view is null and the setters skip it. image and background also skip views
     * of the wrong type.
     */
    class Query {
        private final Activity activity;
        private View view;

        public Query(Activity activity) {
            this.activity = activity;
        }

        /**
         * The view is looked up again and replaced on every id() call, so the chained calls always
         * act on the most recently selected view.
         */
        public Query id(RelativeLayout rl, int id) {
            view = rl.findViewById(id);
            return this;
        }

        //ImageView

        public Query image(int resId) {
            if (view instanceof ImageView) ((ImageView) view).setImageResource(resId);
            return this;
        }

        //common

        public Query visible() {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
            return this;
        }

        public Query gone() {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            return this;
        }

        public Query invisible() {
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
            return this;
        }

        public Query clicked(View.OnClickListener handler) {
            if (view != null) {
                view.setOnClickListener(handler);
            }
            return this;
        }

        //TextView

        public Query text(CharSequence text) {
            if (view != null && view instanceof TextView) {
                ((TextView) view).setText(text);
            }
            return this;
        }

        public Query visibility(int visible) {
            if (view != null) {
                view.setVisibility(visible);
            }
            return this;
        }

        public Query background(int id) {
            if (view instanceof ImageButton) ((ImageButton) view).setBackgroundResource(id);
            return this;
        }

    }
}
