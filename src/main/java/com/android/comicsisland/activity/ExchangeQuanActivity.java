/*
 * Lets a signed-in user redeem a typed code. A TextWatcher copies the trimmed input into
 * exchangeCode and switches the button background, and the exchange button posts the code with the
 * user id. The base class hands the reply back to onRequestResult under requestCode. A success
 * reply lists prize SKUs whose names appear in an ExchangeDialog, and an error reply is mapped to
 * a local message shown as a toast. finish reports an event and, when the screen came from a push,
 * starts the tab home screen if it is not already running.
 */
package com.android.comicsisland.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.SKUBean;
import com.android.comicsisland.common.ActivityStackUtils;
import com.android.comicsisland.analytics.EventReporter;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.view.ExchangeDialog;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class ExchangeQuanActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;          // 返回按钮
    private EditText codeInput;            // 输入的密码
    private TextView exchangeButton;       // 密码兑换按钮
    private TextView attentionText;        // 微信公众号
    /**
     * Action id linking the POST in submitExchange to its reply in onRequestResult.
     */
    private final int requestCode = 100;   // 密码兑换接口标识
    
    /**
     * Starts empty so the length check in onClick works before anything is typed.
     */
    private String exchangeCode = "";        // 兑换码
    /**
     * Set just before the POST is sent, so it records an attempt rather than a success; finish
     * reads it when reporting.
     */
    private boolean exchangeRequested;    // 是否进行兑换
    private ExchangeDialog exchangeDialog; // 兑换成功弹出框
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_quan);
        // Read before any view exists so that finish can act on it however the screen is closed.
        fromPush = getIntent().getBooleanExtra("from_push", false);
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        attentionText = (TextView) findViewById(R.id.attention);
        attentionText.setOnClickListener(this);
        exchangeButton = (TextView) findViewById(R.id.btn_exchange);
        exchangeButton.setOnClickListener(this);
        codeInput = (EditText) findViewById(R.id.mEditText);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes input of only spaces count as empty, so the button stays grey and
                // onClick refuses to submit.
                exchangeCode = s.toString().trim();
                if (exchangeCode.length() == 0) {
                    exchangeButton.setBackgroundResource(R.drawable.shape_vip_grey_bg);
                } else {
                    exchangeButton.setBackgroundResource(R.drawable.shape_vip_red_bg);
                }
            }
        });
    }

    /**
     * 提交密码兑换请求
     */
    private void submitExchange() {
        // Without network or a known uid the tap is silently ignored.
        if (CommonUtils.isNetworkAvailable(ExchangeQuanActivity.this) && AppConfig.userInfo.uid != null) {
            // createBaseRequestJson supplies the common fields, and userid and code are added on
            // top.
            JSONObject jsonObject = createBaseRequestJson();
            try {
                jsonObject.put("userid", AppConfig.userInfo.uid);
                jsonObject.put("code", exchangeCode);
                exchangeRequested = true;
                postRequest(AppConfig.EXCHANGE_CODE_URL, jsonObject.toString(), true, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onRequestResult(String result, int actionId) {
        super.onRequestResult(result, actionId);
        if(actionId == requestCode) {
            parseExchangeResult(result);
        }
    }

    /**
     * 解析密码兑换结果
     */
    private void parseExchangeResult(String result) {
        try {
            String errCode = JsonUtils.getJsonValue(result, "code");
            String errMsg = JsonUtils.getJsonValue(result, "code_msg");
            if("200".equals(errCode)) {    // 兑换成功
                String info = JsonUtils.getJsonValue(result, "info");
                if(!TextUtils.isEmpty(info)) {
                    List<SKUBean> sku = JsonUtils.fromJson(info, new TypeToken<ArrayList<SKUBean>>(){}.getType());
                    if(sku != null && !sku.isEmpty()) {
                        // One SKU gives a dialog with a single name. Two or more show the first
                        // two names, and any further entries are not displayed.
                        if(sku.size() == 1) {
                            exchangeDialog = new ExchangeDialog(this, sku.get(0).Name, null);
                        } else {
                            exchangeDialog = new ExchangeDialog(this, sku.get(0).Name, sku.get(1).Name);
                        }
                        exchangeDialog.show();
                    }
                }
            } else {  // 兑换错误
                // Codes not listed keep the server's code_msg text. A null code makes this switch
                // throw, and the empty catch below then ends the method without a toast.
                switch (errCode) {
                    case "-100":
                        errMsg = "兑换码已过期";
                        break;
                    case "-102":   // 您的兑换码无对应商品
                        errMsg = "兑换码无对应奖品";
                        break;
                    case "-109":   // 您的兑换码已被使用
                        errMsg = "兑换码已被使用";
                        break;
                    case "-103":
                        // -103 clears the message, so the toast is passed an empty string.
                        errMsg = "";
                        break;
                    case "-104":   // 您的渠道版本包无法使用此兑换码
                        errMsg = "您的渠道版本包无法使用此兑换码";
                        break;
                }
                ToastUtils.show(ExchangeQuanActivity.this, errMsg);
            }
        } catch (Exception e){}
    }

    @Override
    public void onResume() { 
        super.onResume();
        // Paired with MobclickAgent.onPause so the analytics library can time the visit.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() { 
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void finish() {
        EventReporter.report(this, "", null, exchangeRequested ? "" : "");
        // When opened from a push, the home tab screen is started first unless it is already
        // running, so closing this screen lands there.
        if(fromPush) {
            navigateToHome();
        }
        super.finish();
    }
    
    /**
     * 跳转到首页
     */
    public void navigateToHome() {        
        // Checking the activity stack avoids starting a second tab screen on top of an existing
        // one.
        if (!ActivityStackUtils.isActivityRunning(TabSelectActivity.class)) {
            Intent intent = new Intent(this, TabSelectActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_exchange:
                // Ignores taps while the trimmed input is empty.
                if(exchangeCode.length() == 0) {
                    return;
                }
                submitExchange();
                break;
            case R.id.attention:
                try {
                    // Uses the legacy android.text.ClipboardManager, whose setText stores plain
                    // text.
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(getString(R.string.app_name));
                    ToastUtils.show(this, getString(R.string.to_wechat_toast));
                    Intent intent= new Intent();
                    // Explicit component launch of another app's main screen. If that app is
                    // absent, startActivity throws and the catch below only prints the error,
                    // after the toast has already appeared.
                    ComponentName cmp=new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.setAction("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.LAUNCHER");
                    // NEW_TASK starts the other app's activity in its own task rather than this
                    // one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

}
