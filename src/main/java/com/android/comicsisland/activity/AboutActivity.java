package com.android.comicsisland.activity;

import android.os.Bundle;

/**
 * About the app. The back button closes the screen.
 */
public class AboutActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        findViewById(R.id.back).setOnClickListener(new AboutCloseListener(this));
    }
}
