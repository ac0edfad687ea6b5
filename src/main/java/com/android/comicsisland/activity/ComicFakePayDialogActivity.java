/*
 * Shows a dialog-style activity with a title and a price; it slides in when created and slides out
 * before it finishes. The pay button returns RESULT_OK, while the cancel button and the back key
 * return RESULT_CANCELED. launch is the entry point: it accepts at most one call per second across
 * all callers through the static lastClickTime, logs an analytics event and starts the activity
 * for a result with the caller's request code.
 */
package com.android.comicsisland.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.android.comicsisland.utils.AppUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 假收费窗口
 */

public class ComicFakePayDialogActivity extends AppCompatActivity {

    private View rootView;
    /**
     * Static, so the one-second throttle in launch is shared by every caller in the process.
     */
    private static long lastClickTime = 0;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_comic_fakepay);
        AppUtils.initWindow(this);
        rootView = findViewById(R.id.fakePay_rootView);
        TextView tittle = (TextView) findViewById(R.id.fakePay_tittle);
        TextView priceTip = (TextView) findViewById(R.id.fakePay_priceTip);

        tittle.setText(getIntent().getStringExtra("title"));
        // The "price" extra is inserted into the fakepayPrice format string.
        priceTip.setText(String.format(getString(R.string.fakepayPrice), getIntent().getStringExtra("price")));
        startEnterAnimation();
    }

    public void onFakePay(View view) {
        // The result is set before the exit animation starts, so it is already in place when
        // finish runs at the animation's end.
        setResult(RESULT_OK, new Intent());
        startExitAnimation();
    }

    public void onFakePayCancel(View view) {
        setResult(RESULT_CANCELED);
        startExitAnimation();
    }

    public void startEnterAnimation() {
        AnimationSet animation_top_to_bottom = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.translate_bottom_to_top);
        animation_top_to_bottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rootView.startAnimation(animation_top_to_bottom);
    }

    public void startExitAnimation() {
        // The exit animation runs only while the root view is visible; otherwise the activity
        // finishes at once.
        if (rootView.getVisibility() == View.VISIBLE) {
            AnimationSet animation_bottom_to_top = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.translate_top_to_bottom);
            animation_bottom_to_top.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The activity finishes only after the exit animation ends, so the slide-out
                    // is seen in full.
                    finish();
                    overridePendingTransition(0, R.anim.alpha_1_to_0);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            rootView.startAnimation(animation_bottom_to_top);
        } else {
            finish();
            overridePendingTransition(0, R.anim.alpha_1_to_0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key counts as a cancel and uses the same exit animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            startExitAnimation();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static void launch(Activity activity, String name, String price, int requestTag) {
        long l = System.currentTimeMillis();
        // A call 500 ms after the last accepted one (500 < 1000) is dropped. lastClickTime is set
        // before the activity check, so a call that is skipped because the caller is finishing
        // still starts a new one-second window.
        if (l - lastClickTime < 1000) {
            return;
        }
        lastClickTime = l;
        if (activity != null && !activity.isFinishing()) {
            MobclickAgent.onEvent(activity.getApplicationContext(), "jgmtctc", "假购买弹框弹出");
            Intent intent = new Intent(activity, ComicFakePayDialogActivity.class);
            intent.putExtra("title", name);
            intent.putExtra("price", price);
            activity.startActivityForResult(intent, requestTag);
            activity.overridePendingTransition(R.anim.alpha_1_to_1, 0);
        }
    }

}
