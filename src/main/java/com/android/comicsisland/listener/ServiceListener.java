/*
 * Callbacks delivering a data object or a failure message, each tagged with a position.
 */
package com.android.comicsisland.listener;

/**
 * 接收数据完毕的监听
 */

public interface ServiceListener {

	public void getDataSuccess(Object obj,int position);
	
	public void getDataFail(String message,int position);
}
