package com.android.comicsisland.bean;

/**
 * Answer to a red-packet request: show the answer dialog, or a tip.
 */
public class HongBaoResult {
	private int code;
	private boolean showdialog;
	private String tips;

	public boolean isOk() {
		return code == 200;
	}

	public boolean isShowDialog() {
		return showdialog;
	}

	public String getTips() {
		return tips;
	}
}
