/*
 * Callback for form posts made when the receiver has no context: replies go to handleResponse with
 * the request type, and failures are only logged, with no toast.
 */
package com.android.comicsisland.broadcast;

import android.util.Log;

import com.android.comicsisland.http.AbstractCallback;

class SilentResponseHandler extends AbstractCallback {
	final TaskReceiver receiver;
	private final int type;
	SilentResponseHandler(TaskReceiver receiver,int type){
		this.receiver = receiver;
		this.type = type;
	}

	@Override
	public void onSuccess(String t) {
		receiver.handleResponse(t, type);
	}

	@Override
	public void onFailure(Throwable t, String strMsg) {
		Log.i("BaseActivity", "onFailure");
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onFinish() {

	}

}
