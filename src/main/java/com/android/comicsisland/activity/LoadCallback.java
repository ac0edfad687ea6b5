/*
 * HTTP callback bound to a request index: only success acts, passing the response text and the
 * index to the owner's onRequestError, while start, failure and completion do nothing.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.http.AbstractCallback;

class LoadCallback extends AbstractCallback {
	final BaseActivity owner;
	private final int index;

	LoadCallback(BaseActivity owner, int index){
		this.owner = owner;
		this.index = index;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onSuccess(String result) {
		owner.onRequestError(result, index);
	}

	@Override
	public void onFailure(Throwable t, String strMsg) {

	}

	@Override
	public void onComplete() {

	}
}
