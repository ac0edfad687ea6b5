/*
 * Dialog button listener that records an analytics event with the umeng_down_click label,
 * dismisses the dialog, then asks the ZhuiShuActivity to download an APK from a fixed address.
 */
package com.android.comicsisland.activity;

import android.app.Dialog;
import android.view.View;
import com.umeng.analytics.MobclickAgent;

class ZhuiShuUmengClickListener implements View.OnClickListener {
    final ZhuiShuActivity activity;
		private final Dialog dialog;

    	ZhuiShuUmengClickListener(ZhuiShuActivity activity, Dialog dialog) {
    		this.activity = activity;
    		this.dialog = dialog;
    	}

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(activity, "zhuishu", activity.getString(R.string.umeng_down_click));
			dialog.dismiss();
			activity.downloadApk("http://jump.zhuishushenqi.com/manhuadao");
		}
	}
