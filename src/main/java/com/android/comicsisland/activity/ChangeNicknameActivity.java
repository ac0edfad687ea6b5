/*
 * Lets the user type a new nickname and returns it to the caller as the "nickname" extra with
 * RESULT_OK. Leaving with the back arrow finishes without setting a result, so the caller gets the
 * default canceled code.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.R;
import com.android.comicsisland.utils.ToastUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 修改昵称
 */
@NBSInstrumented
public class ChangeNicknameActivity extends BaseActivity implements View.OnClickListener{
    private ImageView backButton;

    private TextView okButton;

    private String nickname;
    private EditText nicknameInput;

    @Override
    @SuppressLint("HandlerLeak")
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_nickname);
        // Read before the views exist. This value is overwritten when OK is pressed.
        nickname = getIntent().getStringExtra("nickname");
        // initViews must run before bindListeners, otherwise the listeners would be set on null
        // fields.
        initViews();
        bindListeners();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        okButton = (TextView) findViewById(R.id.tv_ok);
        nicknameInput = (EditText) findViewById(R.id.et_nickname);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_ok:
                // Trimming means whitespace-only input counts as empty and keeps the screen open
                // with a toast. For example, "  Tom " is returned as "Tom".
                nickname = nicknameInput.getText().toString().trim();
                if(!TextUtils.isEmpty(nickname)){
                    Intent intent = new Intent();
                    intent.putExtra("nickname",nickname);
                    setResult(RESULT_OK,intent);
                    finish();
                }else{
                	ToastUtils.showText(this, "昵称不能为空");
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
	
}
