/*
 * Turns a touch stream into per-step drag offsets. ACTION_DOWN records a baseline, and each
 * ACTION_MOVE stores the offset from the previous point and moves the baseline forward before
 * calling the listener. The listener reads the step through getMoveX and getMoveY. The listener
 * must be non-null, or the first move throws.
 */
package com.android.comicsisland.view;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Reports one-finger drags as the distance moved since the last event.
 */
public class MoveGestureDetector {

    /** Told of every step of a drag. */
    public static class SimpleMoveGestureDetector {
        /**
         * By default a move is reported as not handled.
         */
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }
    }

    private final SimpleMoveGestureDetector listener;
    private float lastX;
    private float lastY;
    private float moveX;
    private float moveY;

    public MoveGestureDetector(Context context, SimpleMoveGestureDetector listener) {
        this.listener = listener;
    }

    public boolean onToucEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The offset is from the previous event, not from the down point: with lastX 100
                // and a new x of 112, moveX is 12.
                moveX = event.getX() - lastX;
                moveY = event.getY() - lastY;
                lastX = event.getX();
                lastY = event.getY();
                return listener.onMove(this);
            default:
                // Up, cancel and other actions return true without clearing the stored offsets.
                return true;
        }
    }

    public float getMoveX() {
        return moveX;
    }

    public float getMoveY() {
        return moveY;
    }
}
