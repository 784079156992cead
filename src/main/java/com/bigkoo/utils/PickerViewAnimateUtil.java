/*
 * Maps a Gravity value to a slide animation resource. Only Gravity.BOTTOM is handled, choosing
 * slide-in or slide-out by isInAnimation; any other gravity returns INVALID (-1).
 */
package com.bigkoo.utils;

import android.view.Gravity;

import com.gk.women.R;

/**
 * 获取动画资源 , 通过最后一个参数 isInAnimation 判断是进入动画的资源还是退出动画的资源
 */
public class PickerViewAnimateUtil {
    private static final int INVALID = -1;

    /**
     * 获取动画资源 , 通过最后一个参数 isInAnimation 判断是进入动画的资源还是退出动画的资源
     */
    public static int getAnimationResource(int gravity, boolean isInAnimation) {
        int res = INVALID;
        switch (gravity) {
            case Gravity.BOTTOM:
                res = isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
                break;
        }
        return res;
    }

}
