/*
 * Callback for the JSON collection-update request: a reply goes to handleResponse with its type,
 * while a failure does nothing, so no push-message request follows it.
 */
package com.android.comicsisland.broadcast;

import com.android.comicsisland.http.AbstractCallback;

class UpdateResponseHandler extends AbstractCallback {
	final TaskReceiver receiver;
	private final int type;
	UpdateResponseHandler(TaskReceiver receiver,int type){
		this.receiver = receiver;
		this.type = type;
	}

	@Override
	public void onSuccess(String t) {
		receiver.handleResponse(t, type);
	}

	@Override
	public void onFailure(Throwable t, String strMsg) {

	}

	@Override
	public void onStart() {

	}

	@Override
	public void onFinish() {
		
	}
	
}
