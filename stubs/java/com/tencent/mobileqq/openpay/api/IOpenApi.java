// Stand-in for the QQ wallet (Tencent openpay) SDK's IOpenApi.
package com.tencent.mobileqq.openpay.api;

import android.content.Intent;

public interface IOpenApi {
    boolean handleIntent(Intent intent, IOpenApiListener listener);
}
