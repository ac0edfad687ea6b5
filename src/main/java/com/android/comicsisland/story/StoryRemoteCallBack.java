package com.android.comicsisland.story;

/**
 * Answer of an asynchronous story service call, delivered on the main thread.
 */
public interface StoryRemoteCallBack<T> {

    void onSuccess(T t);

    void onError(StoryRemoteResult.Error error);
}
