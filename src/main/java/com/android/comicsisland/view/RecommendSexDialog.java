/*
 * Shows a dialog that plays a GIF chosen by the isMan flag and closes itself when the GIF
 * finishes. The constructor only stores the flag and the listener. The view and the GIF are set up
 * in onCreate. The listener's single method, onPlayingHalfPercent, is called from onPlayEnd, so it
 * fires when playback ends.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.widget.GifView;

public class RecommendSexDialog extends Dialog {
    /*性别*/
    private final boolean isMan;
    private boolean isShowHalfGif = false;
    private int showHalfGifCount = 0;
    private final SexChangeListener listerner;

    public interface SexChangeListener {
        void onPlayingHalfPercent();
    }

    public RecommendSexDialog(Context context, boolean isMan, SexChangeListener listener) {
        super(context, R.style.CommonDialog);
        this.isMan = isMan;
        this.listerner = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_sex_dialog_view);

        final GifView gifView = (GifView) findViewById(R.id.commend_loadGif);
        gifView.play(1); //仅仅播放一次
        // When isMan is true the boy_girl drawable plays, otherwise girl_boy.
        gifView.setGifResource(isMan ? R.drawable.boy_girl : R.drawable.girl_boy, new GifView.OnPlayListener() {
            @Override
            public void onPlayStart() {
            }

            @Override
            public void onPlaying(float percent) {
            }

            @Override
            public void onPlayPause(boolean isSuccess) {

            }

            @Override
            public void onPlayRestart() {

            }

            @Override
            public void onPlayEnd() {
                // The caller is notified first. The dialog is then closed only if it is still
                // showing, so one the user already closed is not dismissed again.
                listerner.onPlayingHalfPercent();
                if (isShowing()) {
                    dismiss();
                }
            }
        });
    }


}
