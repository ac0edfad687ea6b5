// Stand-in for the QQ wallet (Tencent openpay) SDK's OpenApiFactory. No QQ wallet is reachable
// here, so no payment is ever made: each result it hands over is a PayResponse with code -1
// (failed, unpaid).
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;

import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class OpenApiFactory {

    public static IOpenApi getInstance(Context context, String appId) {
        return new IOpenApi() {
            @Override
            public boolean handleIntent(Intent intent, IOpenApiListener listener) {
                PayResponse response = new PayResponse();
                response.retCode = -1;
                response.retMsg = "QQ wallet is not available: unpaid";
                listener.onOpenResponse(response);
                return true;
            }
        };
    }
}
