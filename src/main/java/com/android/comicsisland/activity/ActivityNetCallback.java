/*
 * Network callback tied to a BaseActivity and a request index: a success string goes with the
 * index to onRequestError, and a failure is logged and then hides the activity's progress dialog.
 */
package com.android.comicsisland.activity;

import android.util.Log;

import com.android.comicsisland.http.AbstractCallback;

class ActivityNetCallback extends AbstractCallback {
        final BaseActivity activity;
		private final int index;

    	ActivityNetCallback(BaseActivity activity, int index) {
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
			activity.hideProgressDialog();
		}
        
    }
