package com.android.comicsisland.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.FileTypeUtils;

/**
 * Shows the monthly orders that this device keeps for the signed-in user (lateMonthOrder.json, kept
 * by ProductPayActivity), as they are stored.
 */
public class LocalOrderShowActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView ordersView = new TextView(this);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(ordersView);
        setContentView(scrollView);
        String dir = getExternalFilesDir("").getPath() + "/comicisland/" + AppConfig.userInfo.uid;
        ordersView.setText(FileTypeUtils.readFile(dir, "lateMonthOrder.json"));
    }
}
