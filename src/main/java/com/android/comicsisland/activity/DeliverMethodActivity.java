/*
 * Displays one fixed web page in a WebView. The back button's click handling is handed to a
 * CloseClickListener built with this activity.
 */
package com.android.comicsisland.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;

public class DeliverMethodActivity extends Activity {
	private WebView webView;
	private Button backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deliver_method);

		webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl("http://www.portal.example/toudi.html");

		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new CloseClickListener(this));
	}
}
