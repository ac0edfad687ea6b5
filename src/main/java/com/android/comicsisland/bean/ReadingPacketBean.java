package com.android.comicsisland.bean;

/**
 * Answer to a reading-time report: whether it earned a red packet (ok), whether no more packets
 * can be earned (nomore), and detail, the milliseconds to wait before the next report.
 */
public class ReadingPacketBean {
	private int code;
	private boolean nomore;
	private long detail;

	public boolean isOk() {
		return code == 200;
	}

	public boolean isNoMore() {
		return nomore;
	}

	public long getDetail() {
		return detail;
	}
}
