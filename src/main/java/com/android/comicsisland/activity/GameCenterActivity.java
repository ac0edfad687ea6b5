/*
 * Shows the game center: a title bar with a back button above a container holding one
 * GameCenterFragment.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.fragment.GameCenterFragment;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class GameCenterActivity extends BaseActivity implements View.OnClickListener {
    ImageView backButton;
    TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gamecenter);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getString(R.string.game_center));

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, so adding another would duplicate it.
        if (savedInstanceState == null) {
            GameCenterFragment gameCenterFragment = new GameCenterFragment();
            getSupportFragmentManager().beginTransaction().
                    add(R.id.gamecenter_content, gameCenterFragment).commit();
        }
    }

    /**
     * Only the back image has this listener, so any click closes the screen.
     */
    @Override
    public void onClick(View v) {
        finish();
    }
}
