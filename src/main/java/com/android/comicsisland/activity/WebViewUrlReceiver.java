/*
 * Broadcast receiver that, for the com.action.webviewactivity action, reloads the activity's
 * WebView with its url plus the stored rotateArgs preference and the mac and imei values.
 */
package com.android.comicsisland.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class WebViewUrlReceiver extends BroadcastReceiver {
		final WebViewActivity activity;

    	WebViewUrlReceiver(WebViewActivity activity) {
    		super();
    		this.activity = activity;
    	}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.action.webviewactivity")){
				String rotateArgs = activity.getPreferenceString("rotateArgs","");
				String setUrl = activity.url;
				// The joiner depends on whether url already has a query: "p?a=1" becomes
				// "p?a=1&r", "p" becomes "p?r", then "&mac=…&imei=…" is added.
				if(activity.url.indexOf("?")!=-1){
					setUrl +="&"+rotateArgs;
				}else{
					setUrl +="?"+rotateArgs;
				}
				activity.webView.loadUrl(setUrl + "&mac=" + activity.mac + "&imei=" + activity.imei);
			}
		}
        
    }
