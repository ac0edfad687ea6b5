/*
 * In the background, composes one bitmap per animation step by drawing every sticker's step n over
 * a copy of the background. It takes each step's delay from the first sticker and passes frames
 * and delays to GifEncoder.write into fileName. The progress dialog shows before this and is
 * dismissed after. The activity then gets RESULT_OK when writing succeeded, otherwise
 * RESULT_CANCELED, together with the result intent, and is finished.
 */
package com.android.comicsisland.gif;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;

import com.android.comicsisland.watermark.SingleTouchView;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the background with the animated stickers over it as a GIF file, then hands the result
 * intent back to the activity and closes it.
 */
public class GifExportTask extends AsyncTask<Integer, Void, Boolean> {

    private final ProgressDialog dialog;
    private final Bitmap background;
    private final List<SingleTouchView> stickers;
    private final String fileName;
    private final Activity activity;
    private final Intent result;

    public GifExportTask(ProgressDialog dialog, Bitmap background, List<SingleTouchView> stickers, String fileName,
            Activity activity, Intent result, int requestCode) {
        this.dialog = dialog;
        this.background = background;
        this.stickers = stickers;
        this.fileName = fileName;
        this.activity = activity;
        this.result = result;
    }

    @Override
    protected void onPreExecute() {
        dialog.show();
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        // The GIF has as many frames as the longest sticker animation, and at least one, so a
        // picture without stickers still gives a single frame.
        int frameCount = 1;
        for (SingleTouchView sticker : stickers) {
            frameCount = Math.max(frameCount, sticker.getFrameCount());
        }
        List<Bitmap> frames = new ArrayList<Bitmap>();
        List<Integer> delays = new ArrayList<Integer>();
        for (int n = 0; n < frameCount; n++) {
            // A mutable ARGB_8888 copy per frame leaves the background unchanged and lets the
            // stickers draw on it. All frames stay in memory until writing ends.
            Bitmap frame = background.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(frame);
            for (SingleTouchView sticker : stickers) {
                sticker.drawFrame(canvas, n);
            }
            frames.add(frame);
            // Timing follows the first sticker only, wrapping through its frames. For example,
            // stickers of 4 and 6 frames give 6 frames timed by the first sticker's delays 0, 1,
            // 2, 3, 0, 1. With no stickers, each frame lasts 100 ms.
            delays.add(stickers.isEmpty() ? 100 : stickers.get(0).getDelay(n % stickers.get(0).getFrameCount()));
        }
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(fileName));
            GifEncoder.write(frames, delays, out);
            // Only an IOException gives false; once the stream is opened, it is closed whether or
            // not writing succeeds.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean written) {
        dialog.dismiss();
        // The same result intent is returned whether or not writing succeeded.
        activity.setResult(written ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
        activity.finish();
    }
}
