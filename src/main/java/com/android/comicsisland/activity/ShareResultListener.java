/*
 * Reports the outcome of a social share posted from ShareDialogActivity and closes that activity
 * on every path. Status 200 counts as success and shows the success toast. Any other code shows a
 * failure toast containing the code, unless platformType is 5.
 */
package com.android.comicsisland.activity;

import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

class ShareResultListener implements SocializeListeners.SnsPostListener {

	final ShareDialogActivity activity;
	private final SHARE_MEDIA media;

	 
	ShareResultListener(ShareDialogActivity activity,
			SHARE_MEDIA media) {
		this.activity = activity;
		this.media = media;
	}

	@Override
	public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
		 if(stCode == 200){
			System.out.println("===================="+"分享成功");
			System.out.println("media===================="+media.toString());
			Toast.makeText(activity, activity.getResources().getString(R.string.share_succ), Toast.LENGTH_LONG).show();
			activity.finish();
		 }else{
			 String eMsg = "";
			// Code -101 appends the notauchor message to the failure toast text.
			if(stCode==-101){
				eMsg = activity.getResources().getString(R.string.notauchor);
				activity.finish();
			 }
			 if(activity.platformType != 5)
			Toast.makeText(activity, "分享失败[" + stCode + "] " + eMsg, Toast.LENGTH_SHORT).show();
			 activity.finish();
		 }
	}

	/**
	 * Nothing needs doing when the post starts; only the completion result matters here.
	 */
	@Override
	public void onStart() {

	}

}
