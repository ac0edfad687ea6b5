package com.peltario.comic.corehttp;

/**
 * Answer of an asynchronous {@link action.HttpService} call.
 */
public interface RemoteCallBack<T> {

    void onSuccess(T t);

    void onError(RemoteResult.Error error);
}
