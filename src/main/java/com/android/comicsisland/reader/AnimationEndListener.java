package com.android.comicsisland.reader;

import android.view.animation.Animation;

/**
 * An animation listener that only cares about the end. When built around another end listener,
 * that one is told too, after this one.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

    private final AnimationEndListener next;

    public AnimationEndListener() {
        this(null);
    }

    public AnimationEndListener(AnimationEndListener next) {
        this.next = next;
    }

    public void onStart(Animation animation) {
    }

    public abstract void onEnd(Animation animation);

    @Override
    public final void onAnimationStart(Animation animation) {
        onStart(animation);
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        onEnd(animation);
        if (next != null) {
            next.onEnd(animation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
