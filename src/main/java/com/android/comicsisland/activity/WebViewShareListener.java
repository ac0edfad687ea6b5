/*
 * Share-result listener for WebViewActivity: status 200 opens DialogResultActivity for result code
 * 102 with the page url, while any other status shows a short toast carrying the code.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.widget.Toast;

import com.umeng.socialize.controller.listener.SocializeListeners;

class WebViewShareListener implements SocializeListeners.SnsPostListener {
    final WebViewActivity webViewActivity;

	WebViewShareListener(WebViewActivity activity) {
		this.webViewActivity = activity;
	}

		@Override
		public void onStart() {
			
		}

		@Override
		public void onComplete(com.umeng.socialize.bean.SHARE_MEDIA platform, int eCode, com.umeng.socialize.bean.SocializeEntity entity) {
			if (eCode == 200) {
				//分享成功
				if(webViewActivity.counter<=0){
					webViewActivity.counter++;
					Intent intent = new Intent(webViewActivity,DialogResultActivity.class);
					intent.putExtra("url", webViewActivity.url);
					webViewActivity.startActivityForResult(intent, 102);
				}
				
			} else {
				String eMsg = "";
				// Only -101 adds the notauchor string; any other code shows just the bracketed
				// number, e.g. "[-1] ".
				if (eCode == -101) {
					eMsg = webViewActivity.getResources().getString(R.string.notauchor);
				}
				Toast.makeText(
						webViewActivity,
						"分享失败[" + eCode + "] " + eMsg, Toast.LENGTH_SHORT).show();
			}
		}

	}
