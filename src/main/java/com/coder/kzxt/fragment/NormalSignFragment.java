/*
 * Shows the sign-in animation screen. onAttach keeps the host SignManageActivityNew; onCreateView
 * inflates the layout, tunes the WhewView to the screen size and builds a repeating rotation
 * animator, starting both when the arguments hold a non-empty signNumber. Tapping the sign area
 * switches the animation based on the activity's static isSigning and selectPosition, then
 * notifies the IOnClickCallback given to setOnClickCallback. onStop stops both animations. A
 * points-input dialog whose TextWatcher keeps entries to whole numbers from 1 to 100 also starts
 * the animation and fires the callback on commit.
 */
package com.coder.kzxt.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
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

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 创建普通签到
 *
 */
public class NormalSignFragment extends Fragment {

    private ImageView rotateImage;
    /**
     * Optional; each use checks for null, so the fragment works without a callback.
     */
    public IOnClickCallback mListener;
    private ObjectAnimator animator;
    private WhewView wv;
    private RandomTextView randomTextView;
    private RelativeLayout qrcodeSign;
    /**
     * Set in onAttach by casting the host, so attaching to any other activity throws
     * ClassCastException.
     */
    private SignManageActivityNew mActivity;
    private ImageView sign;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must run after the views are found in onCreateView, since it configures the WhewView and
     * binds the animator to rotateImage.
     */
    private void initData() {
        double secreenSize = DensityUtil.getScreenSizeOfDevice(mActivity);
        // Below 4 and between 4 and 5 give width 510 with step 1; between 5 and 6 and above 6 give
        // 1100 with step 2. A value of 5.5 takes the second branch. Bounds are strict, so exactly
        // 4, 5 or 6 match no branch and leave the WhewView unchanged.
        if (secreenSize > 4 && secreenSize < 5) {
            wv.setMaxWidth(510);
            wv.setStep(1);
        } else if (secreenSize > 5 && secreenSize < 6) {
            wv.setMaxWidth(1100);
            wv.setStep(2);
        } else if (secreenSize > 6) {
            wv.setMaxWidth(1100);
            wv.setStep(2);
        } else if (secreenSize < 4) {
            wv.setMaxWidth(510);
            wv.setStep(1);
        }
        // One full turn every 2000 ms, linear so the speed is even, repeating until stopAnimal
        // ends it.
        animator = ObjectAnimator.ofFloat(rotateImage, "rotation", 0f, 360f);
        animator.setDuration(2000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(Animation.INFINITE);
        animator.setRepeatMode(Animation.RESTART);
        // Needs the fragment to have been given an arguments Bundle before its view is created. A
        // missing key yields "" and leaves the animation stopped.
        String rqcode = getArguments().getString("signNumber", "");
        if (!rqcode.equals("")) {
            startAnimal();
        }
    }

    /**
     * Each part starts only if it exists and is not already running, so repeated calls or calls
     * made before onCreateView do nothing extra. rotateImage is made visible first because
     * onCreateView hides it.
     */
    public void startAnimal() {
        if (wv!=null&&!wv.isStarting())
            wv.start();
        if (animator!=null&&!animator.isRunning()) {
            rotateImage.setVisibility(View.VISIBLE);
            animator.start();
        }
    }

    /**
     * end() moves the rotation to its final value, and rotateImage is hidden again, undoing what
     * startAnimal showed.
     */
    public void stopAnimal() {
        if (wv!=null&&wv.isStarting())
            wv.stop();
        if (animator!=null&&animator.isRunning()) {
            rotateImage.setVisibility(View.GONE);
            animator.end();
        }
    }

    /**
     * Adds every string as a keyword and then shows them; randomTextView is set in onCreateView,
     * so this must be called after it. An empty list still calls show().
     */
    public void startRandomTextView(List<String> list) {
        for (int i = 0; i < list.size(); i++) {
            randomTextView.addKeyWord(list.get(i));
        }
        randomTextView.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sign_middle_animation_layout, container, false);
        randomTextView = (RandomTextView) view.findViewById(R.id.random_textview);
        qrcodeSign = (RelativeLayout) view.findViewById(R.id.rl_sign);
        rotateImage = (ImageView) view.findViewById(R.id.rotateImage);
        wv = (WhewView) view.findViewById(R.id.whewView);
        sign = (ImageView) view.findViewById(R.id.sign);
        rotateImage = (ImageView) view.findViewById(R.id.rotateImage);
        // Stays hidden until startAnimal makes it visible.
        rotateImage.setVisibility(View.GONE);
        // Both run after all the view lookups above because they use those fields.
        initData();
        initListener();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (SignManageActivityNew) activity;
    }

    private void initListener() {
        qrcodeSign.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // While sign-in for selectPosition 1 (the toast calls it voiceprint sign-in) is
                // running, a tap only shows a warning. Otherwise isSigning is read before the
                // callback runs, so a running animation stops and a stopped one starts.
                if (SignManageActivityNew.selectPosition == 1 && SignManageActivityNew.isSigning) {
                    PublicUtils.makeToast(getActivity(), "声纹签到中,请勿重复开启");
                } else {
                    if (SignManageActivityNew.isSigning) {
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

    public void setOnClickCallback(IOnClickCallback callback) {
        mListener = callback;
    }

    /**
     * Animations do not resume on their own when the fragment returns; only startAnimal restarts
     * them.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopAnimal();
    }

    CustomNewDialog dialog;
    /**
     * 1 while the start option is checked and the input is enabled, 0 for notStart.
     */
    int status = 1;

    private void showInputDialog() {
        dialog = new CustomNewDialog(getActivity(), R.layout.dig_add_integral_view);
        final EditText editText = (EditText) dialog.findViewById(R.id.class_name_edit);
        editText.addTextChangedListener(inputWatch(editText));
        final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radioGroup);
        final RadioButton notStart = (RadioButton) dialog.findViewById(R.id.notStart);
        final RadioButton start = (RadioButton) dialog.findViewById(R.id.start);
        TextView commit = (TextView) dialog.findViewById(R.id.commit);
        start.setChecked(true);
        dialog.show();

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (notStart.getId() == checkedId) {
                    status = 0;
                    editText.setEnabled(false);
                } else if (start.getId() == checkedId) {
                    status = 1;
                    editText.setEnabled(true);
                }
            }
        });

        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With status 0 a commit does nothing; with status 1 a blank entry only shows a
                // toast, otherwise the animation starts and the callback fires.
                if (status != 0) {
                    String editText_msg = editText.getText().toString().trim();
                    if (editText_msg.equals("") || editText_msg == null) {
                        Toast.makeText(getActivity(), "请输入积分赠送积分值", Toast.LENGTH_SHORT).show();
                    } else {
                        startAnimal();
                        if (mListener != null) {
                            mListener.onClickCallback();
                        }
                    }
                }
            }
        });
    }

    /**
     * beforeTextChanged remembers the last two-digit value of at least 10, onTextChanged puts that
     * value back when longer text fails the 1–100 pattern, and afterTextChanged clears values of
     * zero.
     */
    public TextWatcher inputWatch(final EditText input) {
        return new TextWatcher() {

            private String outStr = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                String inputStr = s.toString();
                // Only two-character text is saved. Typing "45" then "6" saves "45" just before
                // the third digit; "456" fails the pattern and is replaced by "45".
                if (inputStr.length() == 2) {
                    if (Integer.parseInt(inputStr) >= 10) {
                        outStr = inputStr;
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                if (!TextUtils.isEmpty(str)) {
                    // Accepts 100, 10 to 99, or a single digit 0 to 9. A two-character mismatch
                    // such as "07" only shows the toast and stays, since rollback needs more than
                    // two characters.
                    Pattern p = Pattern.compile("^(100|[1-9]\\d|\\d)$");
                    Matcher m = p.matcher(str);
                    if (!(m.find()) && !("").equals(str)) {
                        if (str.length() > 2) {
                            // setText runs this watcher again; the restored text either matches
                            // the pattern or is empty, so it does not repeat.
                            input.setText(outStr);
                            input.setSelection(outStr.length());
                        }
                        Toast.makeText(getActivity(), "请输入范围在1-100之间的整数", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (!TextUtils.isEmpty(str)) {
                    // Catches what the pattern lets through, such as "0" or "00", clearing the
                    // field.
                    if (Integer.parseInt(s.toString()) <= 0) {
                        input.setText("");
                        Toast.makeText(getActivity(), "请输入范围在1-100之间的整数", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
        };
    }

}
