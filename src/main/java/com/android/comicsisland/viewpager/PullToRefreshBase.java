/*
 * A horizontal pull-to-refresh wrapper. A subclass creates the inner view and says when it is at
 * its first or last item. onInterceptTouchEvent takes over a drag that goes past the touch slop at
 * an edge, and onTouchEvent keeps consuming that drag until the finger lifts. On lift, a long
 * enough pull calls the listener and sets the refreshing flag, which blocks new pulls until
 * onRefreshComplete clears it.
 */
package com.android.comicsisland.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Wraps a scrolling view and reports a horizontal pull past its first item ("pull down", towards
 * the start) or past its last item ("pull up", towards the end) to an OnRefreshListener.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final int touchSlop;
    private OnRefreshListener<T> refreshListener;
    private float downX;
    /**
     * pullingStart and pullingEnd record which edge the current gesture claimed; at most one is
     * set per gesture.
     */
    private boolean pullingStart;
    private boolean pullingEnd;
    private boolean refreshing;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Called from the superclass constructor, so a subclass's own fields are not initialised
        // yet when createRefreshableView runs.
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the wrapped view shows its first item. */
    protected abstract boolean isReadyForPullStart();

    /** True when the wrapped view shows its last item. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    public final void onRefreshComplete() {
        // Only clears the flag; it does not touch the wrapped view's content.
        refreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // Each new gesture starts with no claimed edge.
                pullingStart = pullingEnd = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                // A positive dx means the finger moved toward the end, which pulls the first item
                // away from the start. With a slop of 8, dx must be greater than 8.
                if (!refreshing && dx > touchSlop && isReadyForPullStart()) {
                    pullingStart = true;
                } else if (!refreshing && dx < -touchSlop && isReadyForPullEnd()) {
                    pullingEnd = true;
                }
                // Returning true takes the rest of the gesture away from the wrapped view.
                return pullingStart || pullingEnd;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP && (pullingStart || pullingEnd)) {
            float dx = event.getX() - downX;
            // The trigger distance is three times the slop: with a slop of 8, a lift at dx 30
            // fires the listener and one at dx 20 does not.
            if (refreshListener != null && Math.abs(dx) > touchSlop * 3) {
                refreshing = true;
                if (pullingStart) {
                    refreshListener.onPullDownToRefresh(this);
                } else {
                    refreshListener.onPullUpToRefresh(this);
                }
            }
            // The flags are reset on every lift, whether or not the listener fired.
            pullingStart = pullingEnd = false;
            return true;
        }
        // While a pull is claimed, moves are consumed here so they do not reach LinearLayout
        // handling.
        return pullingStart || pullingEnd || super.onTouchEvent(event);
    }
}
