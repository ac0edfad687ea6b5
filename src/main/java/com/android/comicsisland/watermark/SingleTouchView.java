/*
 * Draws one sticker bitmap, either still or the current GIF frame. Its transform is rebuilt on
 * every draw from a centre point, a scale and an angle. Touches inside the sticker's bounds move
 * the centre. Touches starting near the bounds' lower right corner change the scale and angle
 * instead. A GIF plays by a self-reposting runnable that advances the decoder. drawFrame lets a
 * caller render any frame with the same transform for export.
 */
package com.android.comicsisland.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.comicsisland.gifview.GifDecoder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A sticker (a still image or an animated GIF) laid over the whole canvas: one finger drags it,
 * and dragging its lower right corner scales and turns it about its centre. While editable it
 * shows a frame.
 */
public class SingleTouchView extends View {

    /**
     * Pixel distance from the bounding box's lower right corner that still counts as grabbing the
     * corner.
     */
    private static final float HANDLE_RADIUS = 40f;

    private Bitmap image;
    private GifDecoder gifDecoder;
    private boolean editable = true;
    /**
     * NaN marks "not placed yet"; the first matrix build puts the sticker at the view's centre.
     */
    private float centerX = Float.NaN;
    private float centerY = Float.NaN;
    private float scale = 1f;
    private float degree = 0f;
    private boolean turning;
    private float lastX;
    private float lastY;
    private final Matrix matrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Each run shows the next frame and posts itself again after that frame's delay; a one-frame
     * GIF never animates.
     */
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (gifDecoder != null && gifDecoder.getFrameCount() > 1) {
                gifDecoder.advance();
                image = gifDecoder.getCurrentFrame();
                invalidate();
                postDelayed(this, gifDecoder.getDelay());
            }
        }
    };

    public SingleTouchView(Context context) {
        this(context, null);
    }

    public SingleTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2f);
        framePaint.setColor(Color.WHITE);
    }

    public void setImageBitamp(Bitmap bitmap) {
        // Stops any running GIF, so the bitmap is not replaced by the next frame.
        stopGif();
        image = bitmap;
        invalidate();
    }

    public void setGif(int resId) {
        setGif(getResources().openRawResource(resId));
    }

    public void setGif(String path) {
        try {
            // A missing file throws FileNotFoundException, an IOException, so it is only printed
            // and the sticker stays as it was.
            setGif(new FileInputStream(path));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setGif(InputStream is) {
        // The old GIF stops even if the new one fails to read; in that case the previous bitmap
        // stays on screen as a still.
        stopGif();
        GifDecoder decoder = new GifDecoder();
        if (decoder.read(is, 0) == GifDecoder.STATUS_OK && decoder.getFrameCount() > 0) {
            gifDecoder = decoder;
            image = decoder.getCurrentFrame();
            postDelayed(nextFrame, decoder.getDelay());
        }
        invalidate();
    }

    private void stopGif() {
        removeCallbacks(nextFrame);
        gifDecoder = null;
    }

    public boolean isGif() {
        return gifDecoder != null;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        invalidate();
    }

    /** Starts the animation again from its first frame. */
    public void reset() {
        if (gifDecoder != null) {
            removeCallbacks(nextFrame);
            gifDecoder.rewind();
            image = gifDecoder.getCurrentFrame();
            postDelayed(nextFrame, gifDecoder.getDelay());
            invalidate();
        }
    }

    public int getFrameCount() {
        // A still image counts as one frame with a 100 ms delay, so an export loop can treat both
        // kinds alike.
        return gifDecoder != null ? gifDecoder.getFrameCount() : 1;
    }

    public int getDelay(int frame) {
        return gifDecoder != null ? gifDecoder.getDelay(frame) : 100;
    }

    /** Draws frame n of the sticker where it stands, for export. */
    public void drawFrame(Canvas canvas, int n) {
        // Frames are taken straight from the decoder by index, wrapping around: frame 7 of a
        // 5-frame GIF draws frame 2, whatever frame is playing.
        Bitmap frame = gifDecoder != null ? gifDecoder.frames.get(n % gifDecoder.getFrameCount()).image : image;
        if (frame != null) {
            canvas.drawBitmap(frame, updateMatrix(frame), null);
        }
    }

    private Matrix updateMatrix(Bitmap frame) {
        if (Float.isNaN(centerX)) {
            centerX = getWidth() / 2f;
            centerY = getHeight() / 2f;
        }
        matrix.reset();
        // The order matters: the bitmap centre goes to the origin, then the bitmap is scaled and
        // turned there, then moved to the centre point. Scaling and turning therefore happen about
        // the sticker's own centre.
        matrix.postTranslate(-frame.getWidth() / 2f, -frame.getHeight() / 2f);
        matrix.postScale(scale, scale);
        matrix.postRotate(degree);
        matrix.postTranslate(centerX, centerY);
        return matrix;
    }

    private RectF frameRect() {
        RectF rect = new RectF(0, 0, image.getWidth(), image.getHeight());
        // mapRect gives the axis-aligned box around the turned image, so a turned sticker's frame
        // and touch area are larger than the image itself.
        updateMatrix(image).mapRect(rect);
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image == null) {
            return;
        }
        canvas.drawBitmap(image, updateMatrix(image), null);
        if (editable) {
            canvas.drawRect(frameRect(), framePaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextFrame);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                RectF rect = frameRect();
                // The corner handle is tested before the body, so a touch just outside the box
                // near that corner still starts turning.
                turning = Math.hypot(x - rect.right, y - rect.bottom) < HANDLE_RADIUS;
                if (!turning && !rect.contains(x, y)) {
                    // Refusing the down event means this view gets no further events of that
                    // gesture.
                    return false;
                }
                setEditable(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (turning) {
                    float before = (float) Math.hypot(lastX - centerX, lastY - centerY);
                    float after = (float) Math.hypot(x - centerX, y - centerY);
                    if (before > 0) {
                        // Scales by the change in distance from the centre: moving the corner from
                        // 100 to 150 pixels away multiplies the scale by 1.5.
                        scale *= after / before;
                    }
                    // The angle grows by how far the touch point swept around the centre since the
                    // last event.
                    degree += (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX)
                            - Math.atan2(lastY - centerY, lastX - centerX));
                } else {
                    centerX += x - lastX;
                    centerY += y - lastY;
                }
                invalidate();
                break;
            default:
                break;
        }
        // Stored on every event, including the down event, so the first move is measured from
        // where the finger landed.
        lastX = x;
        lastY = y;
        return true;
    }
}
