/*
 * Opens DownloadManagementActivity for one download row when its button is clicked, passing the
 * bean's MID and MNAME as the "MID" and "NAME" extras.
 */
package com.android.comicsisland.adapter;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.android.comicsisland.activity.DownloadManagementActivity;
import com.android.comicsisland.bean.DownloadBean;

class DownloadGotoListener implements OnClickListener{
	final DownloadAdapter2 owner;
	private final DownloadBean bean;

	DownloadGotoListener(DownloadAdapter2 owner, DownloadBean bean) {
		this.owner = owner;
		this.bean = bean;
	}
	@Override
	public void onClick(View v) {
		Intent intentMore = new Intent(owner.context,DownloadManagementActivity.class);
		intentMore.putExtra("MID", bean.getMID());
		intentMore.putExtra("NAME", bean.getMNAME());
		// FLAG_ACTIVITY_NEW_TASK lets startActivity run from the adapter's context even when that
		// context is not an Activity.
		intentMore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		owner.context.startActivity(intentMore);
	}
	
}
