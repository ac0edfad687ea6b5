/*
 * Positive button of the exit prompt, which shuts the app down in a fixed order. It first stops
 * the alarm-scheduled PollingService, then releases the shared serviceManager. Next it finishes
 * the activities held by ActivityStack, and finally the tab activity itself.
 */
package com.android.comicsisland.activity;

import android.content.DialogInterface;

import com.android.comicsisland.common.ActivityStack;
import com.android.comicsisland.service.PollingService;
import com.android.comicsisland.service.ServiceAlarmHelper;

class ExitAppConfirmListener implements
		DialogInterface.OnClickListener {

	final TabSelectActivity activity;

	 
	ExitAppConfirmListener(TabSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		ServiceAlarmHelper.stopPollingService(activity,
				PollingService.class,
				"com.android.comicsisland.service.PollingService");
		TabSelectActivity.serviceManager.release();
		ActivityStack.getInstance().finishAllActivities();
		activity.finish();
	}

}
