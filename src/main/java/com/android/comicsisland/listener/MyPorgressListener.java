/*
 * Callbacks for page success or failure by comic and part ID, plus progress reports carrying a
 * position, a file path and a size.
 */
package com.android.comicsisland.listener;

/**
 * 获取进度的监听
 */
public interface MyPorgressListener{

	public void getPageSuccess(String comicId, String partId, String desUrl);
	
	public void getPageFail(String comicId, String partId, String desUrl, Object obj);
	
	public void Progress(int position, String bookId, int sectionId, String pageUrl, String filePath, int size);
}
