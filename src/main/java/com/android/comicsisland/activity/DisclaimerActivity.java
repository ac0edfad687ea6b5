package com.android.comicsisland.activity;

import android.os.Bundle;

/**
 * The disclaimer text. The back button closes the screen.
 */
public class DisclaimerActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disclaimer);
        findViewById(R.id.back).setOnClickListener(new DisclaimerCloseListener(this));
    }
}
