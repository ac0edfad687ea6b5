/*
 * Closes the reader's ad banner on click: its views are removed and hidden, and the banner record
 * is marked deleted, stamped with the close time and handed to saveAdState.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;

class CloseAdBannerClickListener implements View.OnClickListener {
	final ComicPortraitViewActivity activity;

	CloseAdBannerClickListener(ComicPortraitViewActivity activity){
		this.activity = activity;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onClick(View v) {
		activity.adLayout.removeAllViews();
		activity.adLayout.setVisibility(View.GONE);
		activity.adBanner.isDelete = 1;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		// Stored as a local-time string in the pattern above rather than as epoch millis, so
		// anything reading deleteTime has to parse that same pattern.
		activity.adBanner.deleteTime = sdf.format(date);
		activity.adBanner.isFistStart = 1;
		activity.saveAdState(activity.adBanner);
	}

}
