/*
 * Callbacks reporting a page result by comic and part ID, with a message or a failure object.
 */
package com.android.comicsisland.listener;

public interface ConnGetReadPageListener {

	public void getPageSuccess(String comicId, String partId,String message);
	
	public void getPageFail(String comicId, String partId,String desUrl, Object obj);
}
