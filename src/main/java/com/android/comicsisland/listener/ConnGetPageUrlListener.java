/*
 * Callbacks for success or failure, each carrying a result object, a position and two ID strings.
 */
package com.android.comicsisland.listener;

/**
 * 获取第几话的全部图片地址
 */
public interface ConnGetPageUrlListener {

	public void getPageUrlSuccess(Object obj, int position, String bid, String sid);
	
	public void getPageUrlFail(Object obj, int position, String bid, String sid);
}
