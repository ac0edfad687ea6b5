/*
 * Callback for form posts made with a context: a reply goes to the receiver's handleResponse with
 * the request type, and a failure is logged and shows the network-error toast through the
 * receiver's context.
 */
package com.android.comicsisland.broadcast;

import android.util.Log;
import android.widget.Toast;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.http.AbstractCallback;

class ContentResponseHandler extends AbstractCallback {
	final TaskReceiver receiver;
	private final int type;
	ContentResponseHandler(TaskReceiver receiver,int type){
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
		CommonUtils.showToast(receiver.context, R.string.netWrong, Toast.LENGTH_SHORT);
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onFinish() {

	}

}
