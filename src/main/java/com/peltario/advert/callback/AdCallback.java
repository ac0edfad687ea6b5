package com.peltario.advert.callback;

/**
 * Answer of an advert request.
 */
public interface AdCallback<T> {

    void onSuccess(T result);

    void onFailure(AdRequest.RequestException requestException);
}
