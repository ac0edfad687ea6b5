/*
 * Decodes preview frames one at a time. Each frame's bytes go from the camera callback to a
 * private "decode" thread, and the outcome comes back to the main looper. There a found code goes
 * to the activity, or else the next frame is requested. The running flag, set false by quit, stops
 * this loop, and results that arrive later are dropped.
 */
package com.android.comicsisland.decoding;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.android.comicsisland.activity.ScanCodeLoginActivity;
import com.android.comicsisland.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Decodes the camera's preview frames on a thread of its own until one holds a code (of the given
 * formats, all when none are given), then hands the result to the scanning screen.
 */
public class CaptureHandler extends Handler implements Camera.PreviewCallback {

    private final ScanCodeLoginActivity activity;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    private boolean running = true;

    public CaptureHandler(ScanCodeLoginActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        // Binding to the main looper makes every post from the decode thread run on the UI thread,
        // where the activity and camera are touched.
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // A null or empty list adds no format hint, so the reader tries every format it supports.
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread.start();
        // The thread is started first, so getLooper has a looper to return for the decode handler.
        decodeHandler = new Handler(decodeThread.getLooper());
        // Only this first frame is asked for here; each later frame is requested only after one
        // fails.
        CameraManager.get().requestPreviewFrame(this);
        activity.drawViewfinder();
    }

    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        // The preview size is read here, before the hop to the decode thread, so the worker does
        // not query the camera.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                try {
                    // The whole frame is used as the luminance source, with no crop and no
                    // horizontal flip.
                    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                            0, 0, size.width, size.height, false);
                    result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                } catch (Exception notFound) {
                    // no code in this frame
                } finally {
                    // The reset runs after every attempt, found or not, so state from
                    // decodeWithState is not carried into the next frame.
                    reader.reset();
                }
                final Result found = result;
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A result posted before quit but run after it is ignored, and no new
                        // frame is requested.
                        if (!running) {
                            return;
                        }
                        if (found != null) {
                            activity.handleDecode(found, null);
                        } else {
                            // Asking for the next frame only after a failure keeps at most one
                            // frame being decoded.
                            CameraManager.get().requestPreviewFrame(CaptureHandler.this);
                        }
                    }
                });
            }
        });
    }

    public void quit() {
        running = false;
        // Stopping the decode looper ends its thread, and clearing this handler's queue drops any
        // result already posted.
        decodeThread.quit();
        removeCallbacksAndMessages(null);
    }
}
