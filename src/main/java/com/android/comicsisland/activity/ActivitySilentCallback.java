/*
 * Network callback for a BaseActivity that hands a success string and its request index to
 * onRequestError and ignores failures, with no log, toast or dialog change.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.http.AbstractCallback;

class ActivitySilentCallback extends AbstractCallback {
        final BaseActivity activity;
		private final int index;

    	ActivitySilentCallback(BaseActivity activity, int index) {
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
		}
    }
