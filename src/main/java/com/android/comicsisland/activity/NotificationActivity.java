/*
 * Shows a pushed message from the "message_push" extra as a banner at the top of the screen, which
 * closes itself three seconds after each resume; tapping the message opens the friend-recall
 * screen and closes this one.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 推送消息
 */
@NBSInstrumented
public class NotificationActivity extends AppCompatActivity implements View.OnClickListener {

    /** 消息 内容 */
    private TextView messageView;

    /** 消息 内容 */
    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        // Full width, content height and top gravity make the window a strip at the top instead of
        // a full screen.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.TOP);
        message = getIntent().getStringExtra("message_push");
        initViews();
        bindClick();
    }

    private void scheduleFinish() {
        // The task runs on the Timer's own thread; each resume schedules a new timer, and the
        // first to fire finishes the activity.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                finish();
            }
        }, 3000);
    }

    private void bindClick() {
        messageView.setOnClickListener(this);
    }

    private void initViews() {
        messageView = (TextView) findViewById(R.id.tv_message_content);
        messageView.setText(message);
    }

    /**
     * 按钮监听器
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_message_content:
                openRecallFriends();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void openRecallFriends() {
        startActivity(new Intent(NotificationActivity.this, RecallFriendsActivity.class));
        // finish follows startActivity so the banner does not stay behind the opened screen.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        scheduleFinish();
    }
}
