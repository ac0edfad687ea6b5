/*
 * Lets the user edit a signature passed in through the "signature" intent extra, showing a live
 * character count out of 50, and returns the trimmed text to the caller as a RESULT_OK extra under
 * the same key. onCreate wires the views and the text watcher before filling the edit box. onClick
 * then either closes the screen or checks the text and hands it back.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.utils.ToastUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 修改签名
 */
@NBSInstrumented
public class SignatureInputActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView okButton,numberText;
    private EditText signatureEdit;
    /**
     * Holds the incoming extra after onCreate and the trimmed edited text once OK is pressed; the
     * initial value is always replaced in onCreate.
     */
    private String signature="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signature_input_layout);
        signature = getIntent().getStringExtra("signature");
        backButton = (ImageView) findViewById(R.id.back);
        signatureEdit = (EditText) findViewById(R.id.signature_edit);
        okButton = (TextView) findViewById(R.id.ok);
        numberText = (TextView) findViewById(R.id.number);
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        // The watcher is attached before the initial text is set below, so setting that text fires
        // onTextChanged and the counter starts right, for example 12/50 for a 12-character
        // starting signature.
        signatureEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s!=null) {
                    // Counts raw characters, spaces included, while the OK check measures trimmed
                    // text; 52 characters with 3 trailing spaces show 52/50 yet trim to 49 and are
                    // accepted.
                    numberText.setText(s.length() + "/50");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        signatureEdit.setText(signature);
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ok:
                // Trimming happens before both checks, so a signature made only of spaces becomes
                // empty and is rejected below.
                signature = signatureEdit.getText().toString().trim();
                if(signature.length()>50){
                    ToastUtils.show(SignatureInputActivity.this, getString(R.string.sign_not_over_50));
                    // The early return skips the exit call at the end of the method, so the trace
                    // exit is recorded here to keep each enter paired with one exit.
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                // Only non-empty text is sent back; on empty input the screen stays open with a
                // short toast and the caller gets no result.
                if (!TextUtils.isEmpty(signature)) {
                    Intent intent = new Intent();
                    intent.putExtra("signature", signature);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtils.showShort(this, "签名不能为空");
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
