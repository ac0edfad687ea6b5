// Stand-in for the QQ wallet (Tencent openpay) SDK's BaseResponse: a result code and message.
package com.tencent.mobileqq.openpay.data.base;

public class BaseResponse {
    public int retCode;
    public String retMsg;
}
