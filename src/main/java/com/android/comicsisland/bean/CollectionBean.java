/*
 * Holds one collected book as public fields, each with getter and setter pairs that store values
 * unchecked. Its first sixteen fields have the same names and types as all of HistoryBean's, so an
 * entry can be copied field by field between the two. The extra fields after UPFLAG add scores,
 * update counts and flags. Because every field is public, an accessor and a direct write have the
 * same effect.
 */
package com.android.comicsisland.bean;

public class CollectionBean {
	public String AUTHOR;  
	public int CATE; 
	/**
	 * The int ids and counts default to 0 when never set, so an unset CID reads as 0 and cannot be
	 * told apart from a real 0.
	 */
	public int CID; 
	public int CLICKPID; 
	public String CNAME; 
	public int CNUM; 
	public int LASTUPCID; 
	public String LASTUPTIME; 
	public String LOGOURL; 
	public int MID; 
	public String MNAME; 
	public String PROCESSTYPE; 
	public int READMODE; 
	public String READTIME; 
	public int READWAY; 
	public int UPFLAG;
	/**
	 * Score and updateNum are strings, unlike the int counts above, so they must be parsed before
	 * any arithmetic; a null or non-numeric value makes Integer.parseInt throw.
	 */
	public String Score;
	public String updateNum;
	public int BIGMID;
	public String BIGMNAME;
	public String LASTSELECT;
	public int FIRST;
	/**
	 * Has no accessor, so it is read and written directly.
	 */
	public String UPDATAPARTNAME;
	public String SUPERSCRIPT;
	public int COMMUNITYSECTIONID;
	/**
	 * Has no accessor and defaults to false until set.
	 */
	public boolean isComic;
	public int getFIRST() {
		return FIRST;
	}
	public void setFIRST(int fIRST) {
		FIRST = fIRST;
	}
	/**
	 * SUPERSCRIPT and COMMUNITYSECTIONID have setters but no getters, so code reads them through
	 * the public fields.
	 */
	public void setSUPERSCRIPT(String sUPERSCRIPT) {
		SUPERSCRIPT = sUPERSCRIPT;
	}
	public void setCOMMUNITYSECTIONID(int cOMMUNITYSECTIONID) {
		COMMUNITYSECTIONID = cOMMUNITYSECTIONID;
	}
	public String getLASTSELECT() {
		return LASTSELECT;
	}
	public void setLASTSELECT(String lASTSELECT) {
		LASTSELECT = lASTSELECT;
	}
	public int getBIGMID() {
		return BIGMID;
	}
	public void setBIGMID(int bIGMID) {
		BIGMID = bIGMID;
	}
	public String getBIGMNAME() {
		return BIGMNAME;
	}
	public void setBIGMNAME(String bIGMNAME) {
		BIGMNAME = bIGMNAME;
	}
	public String getUpdateNum() {
		return updateNum;
	}
	public void setUpdateNum(String updateNum) {
		this.updateNum = updateNum;
	}
	public String getScore() {
		return Score;
	}
	public void setScore(String score) {
		Score = score;
	}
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
