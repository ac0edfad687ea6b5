/*
 * Checks the search URL the screen loads for a "title" extra. The title follows q= with the
 * comic_name string appended. An ampersand in the title is sent as %26, so the whole title stays
 * one query value.
 */
package com.android.comicsisland.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebViewBaiduSearchActivityTest extends ShopServerTestBase {

	@Test
	public void aTitleIsSearchedOnTheWeb() {
		Intent intent = new Intent().putExtra("title", "海岛冒险");
		WebViewBaiduSearchActivity activity = Robolectric.buildActivity(WebViewBaiduSearchActivity.class, intent).setup().get();
		WebView webView = (WebView) ((LinearLayout) activity.findViewById(R.id.layout)).getChildAt(0);

		assertEquals("https://yz.m.sm.cn/s?from=YOUR_PARTNER_ID&q=海岛冒险" + activity.getString(R.string.comic_name),
				shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void aTitleWithAnAmpersandIsSearchedWhole() {
		Intent intent = new Intent().putExtra("title", "猫&狗");
		WebViewBaiduSearchActivity activity = Robolectric.buildActivity(WebViewBaiduSearchActivity.class, intent).setup().get();
		WebView webView = (WebView) ((LinearLayout) activity.findViewById(R.id.layout)).getChildAt(0);

		// Unescaped, the & would end the q value after 猫 and turn 狗 plus the suffix into a
		// separate parameter.
		assertEquals("https://yz.m.sm.cn/s?from=YOUR_PARTNER_ID&q=猫%26狗" + activity.getString(R.string.comic_name),
				shadowOf(webView).getLastLoadedUrl());
	}
}
