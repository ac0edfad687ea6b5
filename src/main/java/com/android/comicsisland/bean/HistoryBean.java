/*
 * Holds one history entry with the same sixteen fields as the first sixteen of CollectionBean,
 * each with a getter and setter that store values unchecked.
 */
package com.android.comicsisland.bean;

public class HistoryBean {
	public String AUTHOR;  
	/**
	 * The nine int fields (CATE, CID, CLICKPID, CNUM, LASTUPCID, MID, READMODE, READWAY and
	 * UPFLAG) default to 0, so an unset id reads as 0.
	 */
	public int CATE; 
	public int CID; 
	public int CLICKPID; 
	public String CNAME; 
	public int CNUM; 
	public int LASTUPCID; 
	public String LASTUPTIME; 
	public String LOGOURL; 
	public int MID; 
	public String MNAME; 
	/**
	 * PROCESSTYPE, READTIME and LASTUPTIME are strings, so sorting by them compares text, which
	 * puts "9" after "10".
	 */
	public String PROCESSTYPE; 
	public int READMODE; 
	public String READTIME; 
	public int READWAY; 
	public int UPFLAG;
	/**
	 * There is no equals override, so list lookups such as contains or remove match only the very
	 * same instance.
	 */
	public int getCNUM() {
		return CNUM;
	}
	public void setCNUM(int cNUM) {
		CNUM = cNUM;
	}
	public String getPROCESSTYPE() {
		return PROCESSTYPE;
	}
	public void setPROCESSTYPE(String pROCESSTYPE) {
		PROCESSTYPE = pROCESSTYPE;
	}
	public int getMID() {
		return MID;
	}
	public void setMID(int mID) {
		MID = mID;
	}
	public String getMNAME() {
		return MNAME;
	}
	public void setMNAME(String mNAME) {
		MNAME = mNAME;
	}
	public int getCID() {
		return CID;
	}
	public void setCID(int cID) {
		CID = cID;
	}
	public String getCNAME() {
		return CNAME;
	}
	public void setCNAME(String cNAME) {
		CNAME = cNAME;
	}
	public String getAUTHOR() {
		return AUTHOR;
	}
	public void setAUTHOR(String aUTHOR) {
		AUTHOR = aUTHOR;
	}
	public int getCLICKPID() {
		return CLICKPID;
	}
	public void setCLICKPID(int cLICKPID) {
		CLICKPID = cLICKPID;
	}
	public String getLOGOURL() {
		return LOGOURL;
	}
	public void setLOGOURL(String lOGOURL) {
		LOGOURL = lOGOURL;
	}
	public int getCATE() {
		return CATE;
	}
	public void setCATE(int cATE) {
		CATE = cATE;
	}
	public int getREADMODE() {
		return READMODE;
	}
	public void setREADMODE(int rEADMODE) {
		READMODE = rEADMODE;
	}
	public int getREADWAY() {
		return READWAY;
	}
	public void setREADWAY(int rEADWAY) {
		READWAY = rEADWAY;
	}
	public int getLASTUPCID() {
		return LASTUPCID;
	}
	public void setLASTUPCID(int lASTUPCID) {
		LASTUPCID = lASTUPCID;
	}
	public String getREADTIME() {
		return READTIME;
	}
	public void setREADTIME(String rEADTIME) {
		READTIME = rEADTIME;
	}
	public String getLASTUPTIME() {
		return LASTUPTIME;
	}
	public void setLASTUPTIME(String lASTUPTIME) {
		LASTUPTIME = lASTUPTIME;
	}
	public int getUPFLAG() {
		return UPFLAG;
	}
	public void setUPFLAG(int uPFLAG) {
		UPFLAG = uPFLAG;
	}
}
