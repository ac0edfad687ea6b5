/*
 * Click listener for a ZhuiShuActivity dialog button whose onClick only dismisses the given dialog
 * and never touches the activity.
 */
package com.android.comicsisland.activity;

import android.app.Dialog;
import android.view.View;

class ZhuiShuDismissClickListener implements View.OnClickListener {
    final ZhuiShuActivity activity;
		private final Dialog dialog;

    	ZhuiShuDismissClickListener(ZhuiShuActivity activity, Dialog dialog) {
    		this.activity = activity;
    		this.dialog = dialog;
    	}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}
