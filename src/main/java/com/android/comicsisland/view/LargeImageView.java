/*
 * Shows a large image through a movable window. setInputStream builds a region decoder from a URL
 * stream and stores the image size the caller passes in. onMeasure sizes the window mRect to the
 * view and picks the scale ratios, and each onDraw decodes only the mRect region, scales it by
 * those ratios and draws it at the view's top-left corner. Drags reach init's move callback
 * through onTouchEvent, which shifts mRect along any axis where the image is larger than the view,
 * clamps it with checkWidth or checkHeight, then redraws. mRect, wRatio and hRatio are the state
 * that measuring, dragging and drawing share.
 */
package com.android.comicsisland.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class LargeImageView extends View {
    /**
     * Region of the source image, in image pixels, that onDraw decodes; onMeasure sets it and
     * drags move it.
     */
    private volatile Rect mRect = new Rect();
    private BitmapRegionDecoder mDecoder;
    private Bitmap bm;
    private int mImageWidth, mImageHeight;
    private int height, width;
    /**
     * Shared by every instance; RGB_565 stores two bytes per pixel and has no alpha, so decoded
     * regions take half the memory of ARGB_8888.
     */
    private static final BitmapFactory.Options options = new BitmapFactory.Options();

    static {
        options.inPreferredConfig = Bitmap.Config.RGB_565;
    }


    public LargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private MoveGestureDetector mDetector;

    /**
     * The width and height come from the caller, not from the stream, and must match the real
     * image because mRect is sized and clamped against them.
     */
    public void setInputStream(String inputName, int imageWidth, int imageHeight) {
        InputStream inputStream = null;
        try {
            inputStream = new URL(inputName).openStream();
            mDecoder = BitmapRegionDecoder.newInstance(inputStream, false);
            // The sizes are assigned only after the decoder is created, so an IOException leaves
            // the previous decoder and sizes in place.
            mImageWidth = imageWidth;
            mImageHeight = imageHeight;
            // 重新测量布局
            requestLayout();
            // 通知重绘
            invalidate();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether decoding succeeded or failed, and any error while
            // closing is ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {

                }
            }
        }
    }

    public void init() {
        mDetector = new MoveGestureDetector(getContext(),
                new MoveGestureDetector.SimpleMoveGestureDetector() {
                    @Override
                    public boolean onMove( MoveGestureDetector detector) {
                        // The detector's move amounts are cast to int, so fractional parts of a
                        // move are dropped.
                        int moveX = (int) detector.getMoveX();
                        int moveY = (int) detector.getMoveY();
                        // Panning happens only along an axis where the image is larger than the
                        // view; the window shifts by the negative of the reported move.
                        if (mImageWidth > getWidth()) {
                            mRect.offset(-moveX, 0);
                            checkWidth();
                            invalidate();
                        }
                        if (mImageHeight > getHeight()) {
                            mRect.offset(0, -moveY);
                            checkHeight();
                            invalidate();
                        }

                        return true;
                    }
                });
    }

    /**
     * 防止出界
     */
    private void checkWidth() {
        // Keeps mRect inside 0..mImageWidth at the view's width: with a 1080-wide view over a
        // 2000-wide image, a rect at 1000..2080 becomes 920..2000, and one at -50..1030 becomes
        // 0..1080.
        Rect rect = mRect;
        int imageWidth = mImageWidth;

        if (rect.right > imageWidth) {
            rect.right = imageWidth;
            rect.left = imageWidth - getWidth();
        }

        if (rect.left < 0) {
            rect.left = 0;
            rect.right = getWidth();
        }
    }

    /**
     * Same clamp on the vertical axis: with a 1920-high view over a 3000-high image, a rect at
     * 1200..3120 becomes 1080..3000.
     */
    private void checkHeight() {
        Rect rect = mRect;
        int imageHeight = mImageHeight;

        if (rect.bottom > imageHeight) {
            rect.bottom = imageHeight;
            rect.top = imageHeight - getHeight();
        }

        if (rect.top < 0) {
            rect.top = 0;
            rect.bottom = getHeight();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true makes the view take the whole gesture, so it keeps receiving the later
        // move events.
        mDetector.onToucEvent(event);
        return true;
    }

    /**
     * Horizontal and vertical scale for each decoded region; only onMeasure sets them, and every
     * branch there leaves the two equal.
     */
    float wRatio;
    float hRatio;

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDecoder == null) {
            return;
        }
        // A new bitmap is decoded on every draw, sized to mRect, from the region currently in
        // view.
        bm = mDecoder.decodeRegion(mRect, options);
        bm = getBitmapScale(bm);
        canvas.drawBitmap(bm, 0, 0, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // Each measure pass puts the window back at the top-left, so any earlier drag offset is
        // lost.
        mRect.left = 0;
        mRect.top = 0;
        // Image fits on both axes: no scaling, and the window covers the whole image.
        if (mImageWidth <= width && mImageHeight <= height) {
            wRatio = 1.0f;
            hRatio = 1.0f;
            mRect.right = mRect.left + mImageWidth;
            mRect.bottom = mRect.top + mImageHeight;
        } else if (mImageWidth > width && mImageHeight <= height) {   //图片宽度大于控件可用宽度，图片高度小于控件可用高度
            // Wider only: the scale fits the image height to the view, e.g. a 2000x1000 image in a
            // 1080x1920 view gives 1920/1000 = 1.92 and a window of 0..1080 by 0..1000.
            wRatio = hRatio = (float) (1.0 * height / mImageHeight);
            mRect.right = mRect.left + width;
            mRect.bottom = mRect.top + mImageHeight;
        } else if (mImageWidth <= width && mImageHeight > height) {  //图片宽度小于控件可用宽度，图片高度大于控件可用高度
            // Taller only: the scale fits the image width to the view, and the window is the full
            // image width by the view height.
            wRatio = hRatio = (float) (1.0 * width / mImageWidth);
            mRect.right = mRect.left + mImageWidth;
            mRect.bottom = mRect.top + height;
        } else if (mImageWidth > width && mImageHeight > height) {  //图片宽度大于控件可用宽度，图片高度大于控件可用高度
            // Larger on both axes: the smaller ratio wins, e.g. a 3000x2400 image in a 1080x1920
            // view gives 0.36 and 0.8, so both become 0.36, and the window is the view size.
            wRatio = (float) (1.0 * width / mImageWidth);
            hRatio = (float) (1.0 * height / mImageHeight);
            if (wRatio < hRatio) {
                hRatio = wRatio;
            } else {
                wRatio = hRatio;
            }
            mRect.right = mRect.left + width;
            mRect.bottom = mRect.top + height;
        }
    }

    /**
     * 放大缩小图片
     */
    private Bitmap getBitmapScale(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(wRatio, hRatio); //长和宽放大缩小的比例
        // Passing true filters the scaled pixels; the result is about the source size times the
        // ratios, e.g. 1080x1000 at 1.92 becomes roughly 2074x1920.
        Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bm;
    }
}
