/*
 * Receives BottomBar taps: an index from addItems tabs, or a "bb" tag plus the stored position
 * from addItem tabs.
 */
package com.android.comicsisland.view;

public interface  BottomBarOnClickListener {
	public void onClick(int index);
	public void onClick(String index,int pos);
}
