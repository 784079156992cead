/*
 * Runs the animated sign-in panel inside SignManageActivityNew: a wave view, an endlessly rotating
 * image and a floating word cloud of names. onCreateView sizes the wave by the screen's diagonal
 * and builds the rotation animator. startAnimal and stopAnimal run or halt both animations
 * together. Tapping the panel toggles them according to the activity's static isSigning flag and
 * then calls the registered IOnClickCallback. onStop halts the animations. The class also holds an
 * input dialog whose watcher keeps the entry to an integer from 1 to 100.
 */
package com.coder.kzxt.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.kzxt.activity.SignManageActivityNew;
import com.coder.kzxt.interfaces.IOnClickCallback;
import com.coder.kzxt.utils.DensityUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.kzxt.views.RandomTextView;
import com.coder.kzxt.views.WhewView;
import com.gk.women.R;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SinVoiceSignFragment extends Fragment {

	private SignManageActivityNew mActivity;
	private RandomTextView randomTextView;
    private ImageView rotateImage;
	/**
	 * Built in initData, so it is null until onCreateView has run.
	 */
	private ObjectAnimator animator;   // 旋转动画
    private RelativeLayout voiceSign;
    private WhewView wv;
    public IOnClickCallback mListener;
    private ImageView sign;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Sizes follow the diagonal in inches: 4.7 gives a max width of 510 and step 1, and 5.5 gives
	 * 1100 and step 2. A diagonal of exactly 4, 5 or 6 matches no branch and leaves the wave
	 * view's own settings in place.
	 */
	private void initData() {
		double inches = DensityUtil.getScreenSizeOfDevice(mActivity);
		if (inches > 4 && inches < 5) {
			wv.setMaxWidth(510);
			wv.setStep(1);
		} else if (inches > 5 && inches < 6) {
			wv.setMaxWidth(1100);
			wv.setStep(2);
		} else if (inches > 6) {
			wv.setMaxWidth(1100);
			wv.setStep(2);
		}else if (inches < 4) {
			wv.setMaxWidth(510);
			wv.setStep(1);
		}
		
		// One full turn every 2000 ms.
		animator = ObjectAnimator.ofFloat(rotateImage, "rotation", 0f, 360f);
		animator.setDuration(2000);

		// 使用不变化插值器，也就是说我转的时候是匀速转动的，而非由慢到快这样
		animator.setInterpolator(new LinearInterpolator());

		// 说明重复播放的次数，这里填 ValueAnimator.INFINITE 作为参数
		// 表示无穷匀速旋转
		animator.setRepeatCount(ValueAnimator.INFINITE);

		// 选择旋转动画的模式，这里选择重启，也就是旋转1，2圈后，是从头开始
		// 旋转。如果这里设置ValueAnimator.REVERSE 就是从第一圈结束时，再旋转回去
		animator.setRepeatMode(ValueAnimator.RESTART);
		
	}
	
	/**
	 * Both null checks let this be called before the views exist. The running checks stop a second
	 * call from restarting either animation.
	 */
	public void startAnimal(){
		if(wv!=null){
			if(!wv.isStarting())
				wv.start();
		}
		if(animator!=null){
			if(!animator.isRunning()){
				rotateImage.setVisibility(View.VISIBLE);
		        animator.start();
			}
		}
	}
	
	public void stopAnimal(){
		if(wv!=null){
			if(wv.isStarting())
				wv.stop();
		}
		
		
		if(animator!=null){
			if(animator.isRunning()){
				rotateImage.setVisibility(View.GONE);
		        // end() stops the animator at its final value of 360 degrees, and the image is
		        // hidden at the same time.
		        animator.end();
			}
		}
	}
	
	/**
	 * Each name becomes a keyword, and show() is called once after all of them are added.
	 */
	public void startRandomTextView(final List<String> stus) {
		for (int i = 0; i < stus.size(); i++) {
			randomTextView.addKeyWord(stus.get(i));
		}
		randomTextView.show();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sign_middle_animation_layout,
				container, false);
		randomTextView = (RandomTextView) view
				.findViewById(R.id.random_textview);
		rotateImage = (ImageView) view.findViewById(R.id.rotateImage);
		voiceSign=(RelativeLayout) view.findViewById(R.id.rl_sign);
		wv = (WhewView) view.findViewById(R.id.whewView);
		sign=(ImageView) view.findViewById(R.id.sign);
		sign.setBackgroundResource(R.drawable.qrcode_ultrasonic);
		/**
		 * 首次进入不播放动画
		 */
		initData();
        initListener();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must be a SignManageActivityNew, or this cast throws.
		mActivity = (SignManageActivityNew) activity;

	}

    private void initListener(){
    	voiceSign.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When the sign-in at selectPosition 0 is already running, the tap is refused with
				// a toast and the callback is not called.
				if (SignManageActivityNew.selectPosition == 0 && SignManageActivityNew.isSigning) {
					PublicUtils.makeToast(getActivity(), "普通签到中,请勿重复开启");
				} else {
					// The animations follow isSigning as it is before the callback runs: if
					// signing, they stop, and if not, they start.
					if (SignManageActivityNew.isSigning) // 正在签到 停止签到动画
					{
						stopAnimal();
					} else {
						startAnimal();
					}
					if (mListener != null) {
						mListener.onClickCallback();
					}
				}

			}
		});
    }
    
    public void setOnClickCallback(IOnClickCallback listener) {
        this.mListener = listener;
    }
    @Override
	public void onStop() {
		super.onStop();
		stopAnimal();
	}
    
    /**
     * 1 while the "start" radio button is checked and 0 for "notStart"; it is set by the radio
     * listener below.
     */
    int status = 1;
    CustomNewDialog dialog;
	private void showInputDialog() {
		dialog = new CustomNewDialog(
	    		getActivity(),
				R.layout.dig_add_integral_view);
		final EditText editText = (EditText) dialog.findViewById(R.id.class_name_edit);
		editText.addTextChangedListener(inputWatch(editText));
		RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radioGroup);
		final RadioButton notStart = (RadioButton) dialog.findViewById(R.id.notStart);
		final RadioButton start = (RadioButton) dialog.findViewById(R.id.start);
		TextView commit = (TextView) dialog.findViewById(R.id.commit);
		start.setChecked(true);
		dialog.show();
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Choosing "notStart" disables the input field, and choosing "start" enables it
				// again.
				if (notStart.getId() == checkedId) {
					status =0;
				editText.setEnabled(false);
				}else if (start.getId() == checkedId) {
					status =1;
					editText.setEnabled(true);
				}
				
			}
		});
		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (status==0) {
				} else {
					// An empty or whitespace-only entry is rejected with a toast, and nothing is
					// started.
					String editText_msg = editText.getText().toString().trim();
					if ((editText_msg.equals("") || editText_msg == null)) {
						Toast.makeText(getActivity(), "请输入积分赠送积分值",
								Toast.LENGTH_SHORT).show();
						return;
					}
					startAnimal();
					if (mListener != null) {
						mListener.onClickCallback();
					}
				}
			}
		});
	}
    /**
     * setText inside this watcher fires the watcher again, so each correction is validated in
     * turn.
     */
    public TextWatcher inputWatch(final EditText input) {
		return new TextWatcher() {
			// Holds the last two-digit value of 10 or more seen before an edit, so the watcher can
			// restore it when an entry runs to three digits.
			private String outStr="";
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				String edit = s.toString();
				if(edit.length()== 2){
					int value = Integer.parseInt(edit);
					if(value<10){
					}else{
						outStr= edit;
					}
				}
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String words = s.toString();
				if (!TextUtils.isEmpty(words)) {
					// 数字验证
					Pattern p = Pattern.compile("^(100|[1-9]\\d|\\d)$");// 正则表达式
					Matcher m = p.matcher(words);
					if (!m.find() && !"".equals(words)) {
					if(words.length()>2){
						input.setText(outStr);
						input.setSelection(2);
					}
						Toast.makeText(getActivity(), "请输入范围在1-100之间的整数",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
				String words = s.toString();

				if (!TextUtils.isEmpty(words)) {
					int value = Integer.parseInt(s.toString());
					// A value of 0, which the pattern allows, is cleared here and a toast shows
					// the 1–100 range.
					if (value <= 0) {
						input.setText("");
						
						Toast.makeText(getActivity(), "请输入范围在1-100之间的整数",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
	}
	
}
