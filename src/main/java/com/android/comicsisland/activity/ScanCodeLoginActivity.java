/*
 * Runs a camera preview for scanning a code and hands the decoded text back to the caller in the
 * "result" extra. Opening the camera depends on the SurfaceHolder. startScanning opens it at once
 * when hasSurface is true; otherwise it registers this activity as the callback so that
 * surfaceCreated opens it. openCamera then creates a CaptureHandler, which getHandler exposes and
 * onPause quits along with the camera. handleDecode ends the path: it beeps and vibrates, sets
 * RESULT_OK with the text, or shows a toast when the text is empty, and finishes in either case.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.comicsisland.camera.CameraManager;
import com.android.comicsisland.decoding.CaptureHandler;
import com.android.comicsisland.decoding.InactivityTimer;
import com.android.comicsisland.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.IOException;
import java.util.Vector;

/**
 * 功    能: 扫描网页登陆
 */
public class ScanCodeLoginActivity extends BaseActivity implements
        SurfaceHolder.Callback {

    /**
     * True from surfaceCreated until surfaceDestroyed; startScanning uses it to decide whether the
     * camera can be opened immediately.
     */
    private boolean hasSurface;
    /**
     * Both this field and characterSet are reset to null in startScanning and passed unchanged to
     * the CaptureHandler constructor.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;
    private CaptureHandler captureHandler;
    private ViewfinderView viewfinderView;
    /**
     * Applied to both the left and right channels of the beep player.
     */
    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION_MS = 200L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_code_login);
        // At this point hasSurface is still false, so startScanning only registers the surface
        // callback and does not touch CameraManager before init runs on the next line.
        startScanning();
        CameraManager.init(getApplication());

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

        Button cancelBtn = (Button) this.findViewById(R.id.button_back);
        cancelBtn.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                ScanCodeLoginActivity.this.finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again after onPause closed the camera. If the surface still exists, the camera
        // reopens immediately; otherwise it waits for surfaceCreated.
        startScanning();
    }

    public void startScanning() {
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            openCamera(surfaceHolder);
        } else {

            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent and vibrate ringer modes turn the beep off, so initBeepSound creates no player.
        // Vibration stays on in every mode.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The handler is quit and cleared before the camera closes, so openCamera creates a fresh
        // handler after resume.
        if (captureHandler != null) {
            captureHandler.quit();
            captureHandler = null;
        }
        CameraManager.get().closeCamera();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    public void handleDecode(Result obj, Bitmap barcode) {
        // Called with the decoded result. The activity finishes on both branches below.
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        String result = obj.getText();
        // With empty text no result is set, so the caller gets the default RESULT_CANCELED.
        if (TextUtils.isEmpty(result)) {
            Toast.makeText(this, "扫描失败!", Toast.LENGTH_SHORT).show();
        } else {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("result", result);
            resultIntent.putExtras(bundle);
            ScanCodeLoginActivity.this.setResult(RESULT_OK, resultIntent);
        }
        ScanCodeLoginActivity.this.finish();
    }

    private void openCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openCamera(surfaceHolder);
            // A handler that already exists is kept, so each open/close cycle has at most one.
            if (captureHandler == null) {
                captureHandler = new CaptureHandler(this, decodeFormats,
                        characterSet);
            }
        } catch (IOException ioe) {
        } catch (RuntimeException e) {
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against opening the camera twice if surfaceCreated arrives while a surface is
        // already recorded.
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;

    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return captureHandler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();

    }

    /**
     * Prepares the raw beep at most once. A non-null mediaPlayer means it is ready to play. On an
     * IOException the player is released and cleared, so playBeepAndVibrate skips the sound.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            // Makes the volume keys adjust the music stream, which the beep plays on, while this
            // screen is in front.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepCompletionListener);
            AssetFileDescriptor descriptor = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();

                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    private void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION_MS);
        }
    }

    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Rewinds after each play so that the next start plays the beep from the beginning.
            mp.seekTo(0);
        }
    };

}
