/*
 * A RecyclerView that can zoom its content through a ZoomHelper. Each touch event goes through
 * normal RecyclerView handling and then to the helper, and the helper's answer is returned as the
 * result. When supportScale is on, the helper transforms the canvas before the children are drawn
 * and also draws over the view, and the view keeps requesting redraws. The last measured width and
 * height are kept for callers, and a single-tap listener can be attached.
 */
package com.zenririo.comicsreader.reader.view.recycleview;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.zenririo.comicsreader.listener.SingleTapListener;

public class ZoomRecyclerView extends RecyclerView {

    //底图变化控制类
    private ZoomHelper zoomHelper;
    //屏幕中间区点击
    private SingleTapListener singleTapListener;

    /**
     * Taken from the measure spec in onMeasure, so it stays 0 until the first measure pass.
     */
    private int recyclerWidth = 0;

    private int recyclerHeight = 0;

    //直接支持缩放
    private boolean supportScale = false;

    public ZoomRecyclerView(Context context) {
        this(context, null);
    }

    public ZoomRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomRecyclerView(Context context,
                            @Nullable AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        //ZoomHelper 设置
        initZoomHelper();
    }

    /**
     * Controls both the helper's extra drawing and the canvas scaling, and takes effect on the
     * next draw.
     */
    public void setSupportScale(boolean supportScale) {
        this.supportScale = supportScale;
    }

    public boolean getSupportScale() {
        return supportScale;
    }

    /**
     * ZoomHelper 设置
     */
    private void initZoomHelper() {
        // Built in the constructor, so zoomHelper is non-null for the view's whole life.
        zoomHelper = new ZoomHelper(this);
    }

    /**
     * 点击事件
     */
    public void setSingleTapListener(SingleTapListener tapListener) {
        singleTapListener = tapListener;
    }

    /**
     * Falls back to 0 when no helper exists.
     */
    public float getDistanceY() {
        return zoomHelper != null
                ? zoomHelper.getDistanceY()
                : 0;
    }

    /**
     * 单击监听
     */
    private GestureDetector gestureDetector = new GestureDetector(
            getContext(),
            new GestureDetector.SimpleOnGestureListener() {

                // Returns false when no listener is set, so the tap is not consumed.
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    return singleTapListener != null && singleTapListener.onSingleTapUp(e);
                }

            }
    );

    public SingleTapListener getSingleTapListener() {
        return singleTapListener;
    }

    public int getRecyclerViewWidth() {
        return recyclerWidth;
    }

    public int getRecyclerViewHeight() {
        return recyclerHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec.getSize takes the size whatever the mode, so this records the parent's offer
        // and not the final measured size. For example, an AT_MOST spec of 1080 records 1080.
        recyclerWidth = MeasureSpec.getSize(widthMeasureSpec);
        recyclerHeight = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent ev) {
        boolean handledTouchEvent = false;
        try {
            // super runs first so normal scrolling and flinging still happen; only the helper's
            // result is returned. If either call throws, the method returns false.
            super.onTouchEvent(ev);
            handledTouchEvent = zoomHelper.onTouchEvent(ev);
        } catch (Exception e) {}
        return handledTouchEvent;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The helper draws after the RecyclerView's own drawing, and only while scaling is on.
        if (supportScale) {
            zoomHelper.onDraw(canvas);
        }
    }

    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {
        if (!supportScale) {
            super.dispatchDraw(canvas);
        } else {
            // Children are drawn between scaleCanvas and canvas.restore so the helper's transform
            // applies to them. invalidate then schedules the next frame, so the view redraws
            // continuously while scaling is on.
            zoomHelper.scaleCanvas(canvas);
            super.dispatchDraw(canvas);
            // 绘制更新 必须等待Rv绘制完毕
            canvas.restore();
            invalidate();
        }
    }

}
