/*
 * A debug screen with two check boxes that switch HTTP DNS and HTTPS at run time. The HTTP DNS box
 * reads and writes only the static HttpDnsUtil.enabled flag, while the HTTPS box also writes two
 * preferences before calling HttpsSwitchUtil to open or close HTTPS.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.android.comicsisland.utils.HttpDnsUtil;
import com.android.comicsisland.utils.HttpsSwitchUtil;
import com.android.comicsisland.utils.PrefUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class TestDebuggerActivity extends BaseActivity implements View.OnClickListener {
    public Button backButton;
    private CheckBox httpDnsCheckBox,httpsCheckBox;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_debugger);
        initViews();
    }

    public void initViews() {
        //返回
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        httpDnsCheckBox = (CheckBox) findViewById(R.id.checkbox_open_httpdns);
        // setChecked runs before the listener is attached, so showing the current state does not
        // fire a change.
        httpDnsCheckBox.setChecked(HttpDnsUtil.enabled);
        httpDnsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only the static flag changes; no preference is written for it here.
                HttpDnsUtil.enabled = isChecked;
            }
        });
        httpsCheckBox = (CheckBox) findViewById(R.id.checkbox_open_https);
        httpsCheckBox.setChecked(HttpsSwitchUtil.isHttpsOpen());
        httpsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Both preferences are written before the switch call, one as the string "1" or
                // "0" and one as a boolean, so that they stay in step with each other.
                if (isChecked){
                    PrefUtils.putString(TestDebuggerActivity.this, "open_https_switch_1808", "1");
                    PrefUtils.putBoolean(TestDebuggerActivity.this, "open_https_1808", true);
                    HttpsSwitchUtil.openHttps();
                }else {
                    PrefUtils.putString(TestDebuggerActivity.this, "open_https_switch_1808", "0");
                    PrefUtils.putBoolean(TestDebuggerActivity.this, "open_https_1808", false);
                    HttpsSwitchUtil.closeHttps();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

}
