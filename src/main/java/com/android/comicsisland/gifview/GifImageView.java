/*
 * Plays an animated GIF in an ImageView using a background thread. setBytes decodes the whole byte
 * array with GifDecoder; the thread, started by setBytes or startAnimation once playing is true
 * and a decoder exists, loops over the frames, posts each one to the main thread and sleeps for
 * the frame delay. The worker writes currentFrame and the main thread reads it in updateFrameTask.
 * stopAnimation and release clear playing and interrupt the thread; a run that starts after
 * release posts recycleTask to free the frame and decoder.
 */
package com.android.comicsisland.gifview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

/**
 *
 *         自定义gif
 *
 */
public class GifImageView extends ImageView implements Runnable {

    private static final String TAG = "GifDecoderView";

    /**
     * Bound to the main looper because setImageBitmap and recycling must happen on the UI thread,
     * not the worker.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Thread animThread;
    private GifDecoder decoder;
    private FrameProcessor frameProcessor = null;

    private Bitmap currentFrame;

    private boolean playing;
    private boolean released;

    private long framesDisplayDuration = -1L;

    public interface FrameProcessor {
        public Bitmap process(Bitmap bitmap);
    }

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts the thread only if startAnimation has already set playing; otherwise call
     * startAnimation afterwards. An OutOfMemoryError leaves decoder null and returns, other read
     * errors are only printed, and a decoder with no frames makes this throw.
     */
    public void setBytes(byte[] bytes) throws Exception {
        decoder = new GifDecoder();
        try {
            decoder.read(bytes);
        } catch (OutOfMemoryError e) {
            decoder = null;
            Log.e(TAG, e.getMessage(), e);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(decoder.frames.isEmpty()){
            throw new Exception();
        }
        if (needsThread()) {
            animThread = new Thread(this);
            animThread.start();
        }
    }

    public long getFramesDisplayDuration() {
        return framesDisplayDuration;
    }

    public void setFramesDisplayDuration(long displayDuration) {
        framesDisplayDuration = displayDuration;
    }

    public void startAnimation() {
        playing = true;
        if (needsThread()) {
            animThread = new Thread(this);
            animThread.start();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stopAnimation() {
        playing = false;
        if (animThread != null) {
            animThread.interrupt();
            animThread = null;
        }
    }

    public void release() {
        playing = false;
        released = true;
        stopAnimation();
    }

    /**
     * A thread is made only while playing, with a decoder, and when animThread is null, so
     * repeated startAnimation calls don't start a second loop.
     */
    private boolean needsThread() {
        return playing && decoder != null && animThread == null;
    }

    /**
     * Needs a decoder from a successful setBytes.
     */
    public int getGifWidth() {
        return decoder.getWidth();
    }

    public int getGifHeight() {
        return decoder.getHeight();
    }

    @Override
    public void run() {
        // Set only by release; this path frees the bitmap on the main thread instead of animating.
        if (released) {
            mainHandler.post(recycleTask);
            return;
        }

        final int n = decoder.getFrameCount();

        do {
            for (int i = 0; i < n; i++) {
                // playing is checked before decoding, before posting and before sleeping, so
                // stopAnimation takes effect within one step.
                if (!playing)
                    break;

                try {
                    currentFrame = decoder.getNextFrame();
                    if (frameProcessor != null) {
                        currentFrame = frameProcessor.process(currentFrame);
                    }

                    if (!playing)
                        break;

                    mainHandler.post(updateFrameTask);
                } catch (ArrayIndexOutOfBoundsException e) {
                    Log.w(TAG, e);
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, e);
                }

                if (!playing)
                    break;

                decoder.advance();

                try {
                    // A positive framesDisplayDuration overrides each frame's own delay; for
                    // example, 100 shows every frame for 100 ms. The default -1 uses the GIF
                    // delay. An interrupt ends the sleep and this thread.
                    Thread.sleep(framesDisplayDuration > 0 ? framesDisplayDuration : decoder.getDelay());
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                }
            }
        } while (playing);
    }

    public FrameProcessor getOnFrameAvailable() {
        return frameProcessor;
    }

    public void setOnFrameAvailable(FrameProcessor frameProcessor) {
        this.frameProcessor = frameProcessor;
    }

    /**
     * Runs on the main thread; a frame recycled by recycleTask in between is not shown.
     */
    private final Runnable updateFrameTask = new Runnable() {
        @Override
        public void run() {
            if (currentFrame != null && !currentFrame.isRecycled()) {
                setImageBitmap(currentFrame);
            }
        }
    };

    private final Runnable recycleTask = new Runnable() {
        @Override
        public void run() {
            if (currentFrame != null && !currentFrame.isRecycled()) {
                currentFrame.recycle();
            }
            currentFrame = null;
            decoder = null;
            animThread = null;
            released = false;
        }
    };

}
