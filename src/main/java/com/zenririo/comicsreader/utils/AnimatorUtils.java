/*
 * Builds linear-interpolated integer ValueAnimators that pass each frame's value to the caller's
 * update listener. getValueAnimator returns the animator unstarted, so the caller can start or
 * cancel it. startValueAnimator starts its animator at once and keeps no reference to it.
 */
package com.zenririo.comicsreader.utils;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.view.animation.LinearInterpolator;

public class AnimatorUtils {

    /**
     * 创建一个匀速执行的动画，通过动画监听修改值
     */
    public static ValueAnimator getValueAnimator(int satrtValue, int endValue, int duration,
                                                 AnimatorUpdateListener listener) {
        ValueAnimator anim = ValueAnimator.ofInt(satrtValue, endValue);
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.addUpdateListener(listener);
        return anim;
    }

    /**
     * 启动一个匀速执行的动画
     */
    public static void startValueAnimator(int userX, int duration, AnimatorUpdateListener listener) {
        // With a single value, ofInt treats it as the end value of the animation.
        ValueAnimator anim = ValueAnimator.ofInt(userX);
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.addUpdateListener(listener);
        anim.start();
    }
}
