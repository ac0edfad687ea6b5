/*
 * Receives the result of a QQ open-pay payment and forwards it to the callback held in
 * PayCallbackHolder. openApi is built in onCreate from the qq_payid string, and each incoming
 * intent goes to handleIntent, which reports back through onOpenResponse. There a retCode of 0
 * maps to onSuccess, -1 to onFailure and any other code to onCancel. Each call gets the code as
 * text and the response message.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;

import com.android.comicsisland.pay.PayCallbackHolder;
import com.android.comicsisland.pay.PayChannel;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

/**
 * 功能简述:
 * QQ支付回调界面
 * 功能详述:
 * QQ支付回调界面
 */
public class QQPayCallbackActivity extends BaseActivity implements IOpenApiListener{

    IOpenApi openApi;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openApi = OpenApiFactory.getInstance(this,getString(R.string.qq_payid));
        openApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent. This handler relies on openApi
        // having been set in onCreate.
        setIntent(intent);
        openApi.handleIntent(intent, this);
    }

    @Override
    public void onOpenResponse(BaseResponse baseResponse) {
        PayChannel.PayCallback payCallback = PayCallbackHolder.callback;
        // A null response leaves the activity open. A non-null response that is not a PayResponse
        // closes it without calling the callback.
        if (baseResponse != null) {
            if (baseResponse instanceof PayResponse) {
                //回调
                PayResponse aliPayResp = (PayResponse) baseResponse;
                switch (baseResponse.retCode){
                    case 0:
                        // 支付成功
                        if(payCallback != null) {
                            payCallback.onSuccess(baseResponse.retCode + "", aliPayResp.retMsg);
                        }
                        break;
                    case -1:
                        // 支付失败
                        if(payCallback != null) {
                            payCallback.onFailure(baseResponse.retCode + "", aliPayResp.retMsg);
                        }
                        break;
                    default:
                        // 其他结果
                        if(payCallback != null) {
                            payCallback.onCancel(baseResponse.retCode + "", aliPayResp.retMsg);
                        }
                        break;
                }
            }
            finish();
        }
    }
}
