package com.android.comicsisland.activity;

import android.app.AlertDialog;
import android.os.Bundle;

import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.utils.CommonUtils;

/**
 * Welcome screen opened from the update notifications: once it is in front, MainPollThread tells
 * MainHandler to go on to the help pages or the main tabs. Without a network it offers the wireless
 * settings or leaving.
 */
public class MainActivity extends BaseActivity {
    public DatabaseOperator userDatabase;
    public MainHandler handler8;
    public volatile boolean alive = true;
    public volatile boolean resumed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        userDatabase = DatabaseOperator.getInstance(this);
        handler8 = new MainHandler(this);
        if (CommonUtils.isNetworkAvailable(this)) {
            new MainPollThread(this).start();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.net_error)
                    .setPositiveButton(R.string.more_setting, new WirelessSettingsListener(this))
                    .setNegativeButton(R.string.exit, new ExitConfirmListener(this))
                    .show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        alive = false;
        super.onDestroy();
    }
}
