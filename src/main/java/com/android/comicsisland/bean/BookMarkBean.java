package com.android.comicsisland.bean;

/**
 * A bookmark: a page of a chapter of a comic. The bookmark list reads the chapter id and page id
 * as the text part_id and page_id, which setCID and setPID keep with the numbers.
 */
public class BookMarkBean {
	public String part_id;
	public String page_id;
	private int mid;
	private String mname;
	private int cid;
	private String cname;
	private int pid;
	private int cindex;
	private String logoUrl;
	private String lastUpTime;
	private String processType;

	public int getMID() {
		return mid;
	}

	public void setMID(int mid) {
		this.mid = mid;
	}

	public String getMNAME() {
		return mname;
	}

	public void setMNAME(String mname) {
		this.mname = mname;
	}

	public int getCID() {
		return cid;
	}

	public void setCID(int cid) {
		this.cid = cid;
		this.part_id = String.valueOf(cid);
	}

	public String getCNAME() {
		return cname;
	}

	public void setCNAME(String cname) {
		this.cname = cname;
	}

	public int getPID() {
		return pid;
	}

	public void setPID(int pid) {
		this.pid = pid;
		this.page_id = String.valueOf(pid);
	}

	public void setCINDEX(int cindex) {
		this.cindex = cindex;
	}

	public String getLOGO_URL() {
		return logoUrl;
	}

	public void setLOGO_URL(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getLASTUPTIME() {
		return lastUpTime;
	}

	public void setLASTUPTIME(String lastUpTime) {
		this.lastUpTime = lastUpTime;
	}

	public String getPROCESSTYPE() {
		return processType;
	}

	public void setPROCESSTYPE(String processType) {
		this.processType = processType;
	}
}
