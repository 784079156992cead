/*
 * Shows a layout over the Activity's content view with an entry animation from the bottom, and
 * removes it after an exit animation. Subclasses inflate their views into contentContainer and
 * look them up there. A tap on the outer container dismisses the picker.
 */
package com.bigkoo.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bigkoo.utils.PickerViewAnimateUtil;
import com.gk.women.R;

/**
 * 从屏幕底部弹出的选择器底板：盖在当前Activity的内容上，点外面或按钮后收起
 */
public class BasePickerView {
    private final ViewGroup decorView;
    private final ViewGroup rootView;
    protected final ViewGroup contentContainer;
    private final Animation inAnim;
    private final Animation outAnim;
    private boolean dismissing;

    public BasePickerView(Context context) {
        // The context must be an Activity, or this cast throws.
        decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        // The root is inflated unattached so that show and dismiss can add and remove the same
        // root each time.
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_basepickerview, decorView, false);
        contentContainer = (ViewGroup) rootView.findViewById(R.id.content_container);
        rootView.findViewById(R.id.outmost_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        inAnim = AnimationUtils.loadAnimation(context, PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true));
        outAnim = AnimationUtils.loadAnimation(context, PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, false));
    }

    protected View findViewById(int id) {
        return contentContainer.findViewById(id);
    }

    public boolean isShowing() {
        // Showing means attached, which lasts until the exit animation has ended.
        return rootView.getParent() != null;
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        decorView.addView(rootView);
        contentContainer.startAnimation(inAnim);
    }

    public void dismiss() {
        // The flag stops a second dismiss, such as an outside tap during the exit animation, from
        // starting the animation again.
        if (dismissing || !isShowing()) {
            return;
        }
        dismissing = true;
        contentContainer.startAnimation(outAnim);
        // Removal waits for the exit animation's duration so that the animation is seen.
        decorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                decorView.removeView(rootView);
                dismissing = false;
            }
        }, outAnim.getDuration());
    }
}
