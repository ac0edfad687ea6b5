package com.android.comicsisland.activity;

import android.os.Bundle;

/**
 * How to use the app. The back button closes the screen.
 */
public class AppHelpActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apphelp);
        findViewById(R.id.back).setOnClickListener(new AppHelpCloseClickListener(this));
    }
}
