/*
 * Decorates a RemoteCallBack so that on success each response interceptor runs on the Response, in
 * list order, before the wrapped callback receives it; errors pass straight through.
 */
package com.peltario.comic.corehttp;

import java.util.List;

public class RemoteCallBackProxy implements RemoteCallBack<Response> {

    private List<ResponseIntercept> responseIntercepts;
    private RemoteCallBack<Response> callBack;

    public RemoteCallBackProxy(List<ResponseIntercept> responseIntercepts,
                               RemoteCallBack<Response> callBack) {
        // Held by reference, so later additions made through HttpHelper are seen.
        this.responseIntercepts = responseIntercepts;
        this.callBack = callBack;
    }

    @Override
    public void onSuccess(Response t) {
        for (int i = 0; i < responseIntercepts.size(); i++) {
            responseIntercepts.get(i).intercept(t);
        }
        callBack.onSuccess(t);
    }

    @Override
    public void onError(RemoteResult.Error error) {
        callBack.onError(error);
    }
}
