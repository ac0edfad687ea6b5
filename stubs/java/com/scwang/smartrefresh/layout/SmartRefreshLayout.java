// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh), named as the app calls it. Its
// children are an optional header (a view implementing api.RefreshHeader), the content and an
// optional footer (a ClassicsFooter). Pulling the content down past its top moves it and reports to
// the SimpleMultiPurposeListener; pulling it up past its bottom shows the footer, and releasing with
// the footer fully shown starts a load-more (OnLoadmoreListener) until finishLoadmore() ends it.
// setLoadmoreFinished(true) says there is no more to load.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private final int touchSlop;
    private final int headerHeight = DensityUtil.dp2px(100);
    private View header;
    private View content;
    private View footer;
    private SimpleMultiPurposeListener multiPurposeListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean loadmoreFinished;
    private boolean loading;
    private boolean dragging;
    private float downY;
    private int offset;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SmartRefreshLayout setOnMultiPurposeListener(SimpleMultiPurposeListener listener) {
        multiPurposeListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    /** Ends the load-more in progress. */
    @Override
    public SmartRefreshLayout finishLoadmore() {
        loading = false;
        moveTo(0);
        return this;
    }

    /** Whether all data is loaded, so pulling up starts no more loads. */
    public SmartRefreshLayout setLoadmoreFinished(boolean finished) {
        loadmoreFinished = finished;
        return this;
    }

    /**
     * No header or footer is made here when none is a child, unlike SmartRefreshLayout, which adds
     * its default header and footer in that case.
     */
    private void findChildren() {
        header = null;
        content = null;
        footer = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && header == null) {
                header = child;
            } else if (child instanceof ClassicsFooter && footer == null) {
                footer = child;
            } else if (content == null) {
                content = child;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        findChildren();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == content || child == header || child == footer) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                if (child == content) {
                    height = child.getMeasuredHeight();
                }
            }
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (content != null) {
            content.layout(0, offset, width, height + offset);
        }
        if (header != null) {
            header.layout(0, offset - header.getMeasuredHeight(), width, offset);
        }
        if (footer != null) {
            footer.layout(0, height + offset, width, height + offset + footer.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (content == null || loading) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (dy > touchSlop && !content.canScrollVertically(-1)) {
                    dragging = true;
                } else if (dy < -touchSlop && !content.canScrollVertically(1) && canLoadmore()) {
                    dragging = true;
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int pulled = (int) ((event.getY() - downY) / 2);
                if (pulled < 0 && !canLoadmore()) {
                    pulled = 0;
                }
                moveTo(pulled);
                return true;
            // Releasing only springs back or starts a load-more; a pull down never starts a
            // refresh here, unlike SmartRefreshLayout, which refreshes when the header is released
            // far enough.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                release();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private boolean canLoadmore() {
        return footer != null && footer.getVisibility() != GONE && loadmoreListener != null && !loadmoreFinished;
    }

    private void release() {
        if (offset < 0 && footer != null && -offset >= footer.getHeight() && canLoadmore()) {
            loading = true;
            moveTo(-footer.getHeight());
            loadmoreListener.onLoadmore(this);
        } else {
            moveTo(0);
        }
    }

    /**
     * The content jumps straight to the new offset, so onHeaderReleasing is called once with
     * offset 0 in this stub, unlike SmartRefreshLayout, which animates the spring-back and reports
     * releasing at each step.
     */
    private void moveTo(int newOffset) {
        boolean releasing = newOffset == 0 && offset > 0;
        offset = newOffset;
        requestLayout();
        if (multiPurposeListener != null) {
            RefreshHeader refreshHeader = (RefreshHeader) header;
            float percent = Math.max(offset, 0) / (float) headerHeight;
            if (releasing) {
                multiPurposeListener.onHeaderReleasing(refreshHeader, 0, 0, headerHeight, headerHeight);
            } else if (offset > 0) {
                multiPurposeListener.onHeaderPulling(refreshHeader, percent, offset, headerHeight, headerHeight);
            }
        }
    }
}
