/*
 * Network callback tied to a BaseActivity and a request index: a success string is handed with
 * that index to the activity's onRequestError, while a failure is only logged.
 */
package com.android.comicsisland.activity;

import android.util.Log;

import com.android.comicsisland.http.AbstractCallback;

class ActivityFailureLogCallback extends AbstractCallback {
        final BaseActivity activity;
		/**
		 * The index is passed back so the activity can tell which request produced the string.
		 */
		private final int index;

    	ActivityFailureLogCallback(BaseActivity activity, int index) {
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
		}
        
    }
