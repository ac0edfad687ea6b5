/*
 * Callback pair reporting success or failure of getting a page, keyed by comic and post IDs.
 */
package com.android.comicsisland.listener;

public interface ConnGetPageListener {
	
	public void getPageSuccess(String comicId, String postId, String desUrl, String sourceUrl);
	
	public void getPageFail(String comicId, String postId, String desUrl, Object obj);
}
