/*
 * Moves a HeaderLayout inside a CoordinatorLayout by changing its top offset through
 * getHeaderTopOffset and setHeaderTopOffset as the user scrolls vertically. Each CoordinatorLayout
 * callback casts the child to HeaderLayout and forwards to a public method, so a subclass can
 * replace that step. startNestedScroll resets the drag state for each gesture. Each
 * handlePreScroll call then rebuilds the pager's page views, waits for touchSlop of movement, and
 * shifts the header within [-scrollRange, 0]; the header comes back down only while the current
 * page is at its top. FlingRunnable shares minOffset, maxOffset and scrollTarget with the outer
 * behavior, and uses them to split a fling between the header and the target.
 */
package com.github.quavorix.coordinatorlayouthelper;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ScrollingView;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

public class HeaderLayoutBehavior<V extends View> extends ViewOffsetBehavior {
    private static final String tag = HeaderLayoutBehavior.class.getSimpleName();
    /**
     * Index of the CoordinatorLayout child that holds the pager. It must be set before the first
     * pre-scroll: updatePager reads it on every call, and collectScrollableViews throws
     * NullPointerException while viewPager is null.
     */
    private int childIndex = -1;
    @Deprecated
    private int legacyChildIndex = -1;

    /**
     * touchSlop and both fling velocities are set only by the (Context, AttributeSet) constructor.
     * With the no-arg constructor they stay 0, so the first pre-scroll already starts dragging.
     */
    private int touchSlop;
    private int totalDy;
    private View scrollTarget;
    private boolean dragging;

    private HeaderLayoutBehavior.FlingRunnable flingRunnable;
    private int maxFlingVelocity;
    private int minFlingVelocity;

    /**
     * Bounds that FlingRunnable uses, set once per gesture in startNestedScroll; handlePreScroll
     * uses its own local bounds instead.
     */
    private int maxOffset;
    private int minOffset;

    private CoordinatorLayoutHelperViewPager viewPager = null;
    private CoordinatorLayoutHelperRecyclerView recyclerView = null;

    private ArrayList<View> scrollableViews = new ArrayList<>();

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return layoutDependsOnDefault(parent, (HeaderLayout) child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return dependentViewChangedDefault(parent, (HeaderLayout) child, dependency);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        return layoutChildDefault(parent, (HeaderLayout) child, layoutDirection);
    }

    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        return measureChildDefault(parent, (HeaderLayout) child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed) {
        handlePreScroll(coordinatorLayout, (HeaderLayout) child, target, dx, dy, consumed);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        return startNestedScroll(coordinatorLayout, (HeaderLayout) child, directTargetChild, target, nestedScrollAxes);
    }

    public HeaderLayoutBehavior() {
    }

    public HeaderLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        this.touchSlop = configuration.getScaledTouchSlop();
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public boolean layoutChildDefault(CoordinatorLayout parent, HeaderLayout child, int layoutDirection) {
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    public boolean measureChildDefault(CoordinatorLayout parent, HeaderLayout child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        return super.onMeasureChild(parent, child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
    }

    public boolean dependentViewChangedDefault(CoordinatorLayout parent, HeaderLayout child, View dependency) {
        return super.onDependentViewChanged(parent, child, dependency);
    }

    public boolean layoutDependsOnDefault(CoordinatorLayout parent, HeaderLayout child, View dependency) {
        return super.layoutDependsOn(parent, child, dependency);
    }

    /**
     * Any running fling stops first, even if the new scroll is horizontal and is refused.
     * minOffset is how far up the header may move while its fixed range stays visible: a height of
     * 600 and a fixed range of 150 give -450.
     */
    public boolean startNestedScroll(CoordinatorLayout coordinatorLayout, HeaderLayout child, View directTargetChild, View target, int nestedScrollAxes) {
        boolean started = false;
        if (this.flingRunnable != null) {
            this.flingRunnable.stop();
        }
        if ((nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0) {
            this.scrollTarget = target;
            this.dragging = false;
            this.totalDy = 0;
            this.minOffset = -(child.getHeight() - child.getFinxedRange());
            this.maxOffset = 0;
            started = true;
        }
        return started;
    }

    public void setChildIndex(int viewIndex) {
        this.childIndex = viewIndex;
    }

    @Deprecated
    public void setLegacyChildIndex(int viewIndex) {
        this.legacyChildIndex = viewIndex;
    }


    /**
     * The child replaces viewPager only when it is a CoordinatorLayoutHelperViewPager; otherwise
     * the earlier pager, or null, is passed on.
     */
    private void updatePager(CoordinatorLayout coordinatorLayout) {
        ViewGroup parentVp = (ViewGroup) coordinatorLayout.getChildAt(childIndex);

        if (coordinatorLayout.getChildAt(childIndex) instanceof CoordinatorLayoutHelperViewPager) {
            this.viewPager = (CoordinatorLayoutHelperViewPager) coordinatorLayout.getChildAt(childIndex);
        }

        collectScrollableViews(viewPager);
    }

    private void collectScrollableViews(ViewPager viewPager) {
        if (viewPager == null) {
            throw new NullPointerException();
        }

        if (scrollableViews != null && scrollableViews.size() > 0) {
            scrollableViews.clear();
        }

        // The adapter must be a FragmentPagerAdapter. Entry i matches pager position i, which
        // handlePreScroll relies on. A fragment that has no view yet adds null through the last
        // branch.
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            View childView = ((FragmentPagerAdapter) viewPager.getAdapter()).getItem(i).getView();

            if (childView instanceof CoordinatorLayoutHelperRecyclerView) {
                scrollableViews.add((CoordinatorLayoutHelperRecyclerView) childView);
            } else if (childView instanceof NestedScrollView) {
                scrollableViews.add((NestedScrollView) childView);
            } else {
                scrollableViews.add(childView);
            }
        }
    }

    public void handlePreScroll(CoordinatorLayout coordinatorLayout, HeaderLayout child, View target, int dx, int dy, int[] consumed) {
        // Runs on every pre-scroll, so scrollableViews picks up fragment views created since the
        // last call.
        updatePager(coordinatorLayout);

        // dy accumulates until it reaches touchSlop in either direction. With a slop of 8, dys of
        // 3, 3 and 3 start dragging on the third call, which also stops the parent from
        // intercepting touches.
        if (!this.dragging) {
            this.totalDy += dy;
            if (Math.abs(this.totalDy) >= this.touchSlop) {
                this.dragging = true;
                target.getParent().requestDisallowInterceptTouchEvent(true);
            }
        }

        if (this.dragging) {
            int minOffset = -child.getScrollRange();
            int maxOffset = 0;
            int target_offset = getHeaderTopOffset();
            // Clamps to [-scrollRange, 0] and reports the change as consumed: a range of 300, an
            // offset of -100 and a dy of 50 give -150 and consumed[1] = -50. consumed[1] is
            // written even when the branches below leave the header where it is.
            int offset = Math.min(Math.max(minOffset, target_offset - dy), maxOffset);
            consumed[1] = offset - target_offset;

            // Yields null when the current item is past the end of the list, and also when that
            // page's fragment had no view.
            View currentView = viewPager.getCurrentItem() < scrollableViews.size() ? scrollableViews.get(viewPager.getCurrentItem()) : null;

            if (currentView != null) {
                // Scrolling up (dy > 0) always moves the header. Scrolling down moves it only when
                // the helper RecyclerView or helper NestedScrollView is at vertical offset 0, and
                // never for other page types.
                if (dy > 0) {
                    setHeaderTopOffset(offset);
                } else {
                    if (currentView instanceof CoordinatorLayoutHelperRecyclerView) {
                        if (((CoordinatorLayoutHelperRecyclerView) currentView).getVerticalScrollOffset() == 0) {
                            setHeaderTopOffset(offset);
                        }
                    } else if (currentView instanceof CoordinatorLayoutHelperNestedScrollView) {
                        if (((CoordinatorLayoutHelperNestedScrollView) currentView).getVerticalScrollOffset() == 0) {
                            setHeaderTopOffset(offset);
                        }
                    }
                }
            } else {
                if (dy != 0) {
                    setHeaderTopOffset(offset);
                }
            }
        }
    }

    private class FlingRunnable implements Runnable {
        private final CoordinatorLayout parentView;
        private final ScrollerCompat scroller;
        private int lastY;

        public FlingRunnable(CoordinatorLayout parentView) {
            this.scroller = ScrollerCompat.create(parentView.getContext());
            this.parentView = parentView;
        }

        public void fling(int offset, int minOffset, int maxOffset) {
            // Velocities below minFlingVelocity are ignored. Larger ones are clamped, so 12000
            // with a maximum of 8000 flings at 8000. The scroller starts at y 0 with no bounds,
            // and run does the clamping.
            if (Math.abs(offset) >= minFlingVelocity) {
                offset = Math.max(-maxFlingVelocity, Math.min(offset, maxFlingVelocity));
                this.scroller.fling(0, 0, 0, offset, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
                this.parentView.postOnAnimation(this);
                this.lastY = 0;
            }
        }

        public void stop() {
            this.scroller.abortAnimation();
        }

        public void run() {
            if (this.scroller.computeScrollOffset()) {
                // delta is the scroller's movement since the last frame. The header takes what
                // fits within [minOffset, maxOffset], and the scroll target gets the rest: with
                // the header at -400, minOffset -450 and delta 80, the header moves to -450 and
                // the target scrolls by 30.
                int offset = this.scroller.getCurrY() - this.lastY;
                int t_o = getHeaderTopOffset();
                offset = Math.max(minOffset, Math.min(maxOffset, t_o - offset));
                int consumed = offset - t_o + (this.scroller.getCurrY() - this.lastY);
                boolean scrollTargetFinished = !HeaderLayoutBehavior.this.setHeaderTopOffset(offset);
                boolean stopped = true;
                if (HeaderLayoutBehavior.this.scrollTarget instanceof ScrollingView) {
                    int vertScrollOffset = ((ScrollingView) HeaderLayoutBehavior.this.scrollTarget).computeVerticalScrollOffset();
                    HeaderLayoutBehavior.this.scrollTarget.scrollBy(0, consumed);
                    stopped &= vertScrollOffset == ((ScrollingView) HeaderLayoutBehavior.this.scrollTarget).computeVerticalScrollOffset();
                } else {
                    int prev = HeaderLayoutBehavior.this.scrollTarget.getScrollY();
                    HeaderLayoutBehavior.this.scrollTarget.scrollBy(0, consumed);
                    stopped &= prev == HeaderLayoutBehavior.this.scrollTarget.getScrollY();
                }
                // Reposts while the scroller is still running and either setHeaderTopOffset
                // returned true or the target actually moved; lastY advances only when reposting.
                if (!this.scroller.isFinished() && (!scrollTargetFinished || !stopped)) {
                    this.parentView.postOnAnimation(this);
                    this.lastY = this.scroller.getCurrY();
                }
            }
        }
    }
}
