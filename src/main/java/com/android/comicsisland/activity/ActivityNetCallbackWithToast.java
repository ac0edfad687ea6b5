/*
 * Network callback tied to a BaseActivity and a request index: a success string goes with the
 * index to onRequestError, while a failure is logged, shows the netWrong toast and hides the
 * progress dialog.
 */
package com.android.comicsisland.activity;

import android.util.Log;
import android.widget.Toast;

import com.android.comicsisland.http.AbstractCallback;
import com.android.comicsisland.utils.CommonUtils;

class ActivityNetCallbackWithToast extends AbstractCallback {
        final BaseActivity activity;
		private final int index;

    	ActivityNetCallbackWithToast(BaseActivity activity, int index) {
    		super();
    		this.activity = activity;
    		this.index = index;
    	}

		@Override
		public void onStart() {
			
		}

		@Override
		public void onFinish() {
			
		}

		@Override
		public void onSuccess(String s) {
			activity.onRequestError(s, index);
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			Log.i("BaseActivity", "onFailure");
			// The toast and dialog hiding run on each failure whatever t and strMsg hold.
			CommonUtils.showToast(activity, R.string.netWrong,Toast.LENGTH_SHORT);
			activity.hideProgressDialog();
		}
        
    }
