/*
 * Holds one download record as public fields, almost all strings, with getter and setter pairs
 * that store what they receive with no checks. Because the fields are public, an accessor and a
 * direct write have the same effect. Numeric values such as CSIZE, PAGESUM and TOTCOUNT are text
 * and must be parsed before arithmetic; parsing a null or non-numeric value throws.
 */
package com.android.comicsisland.bean;

public class DownloadBean {
	public String MID; //漫画id
	public String CID; //章节id
	public String PID; //图片id
	public String MNAME; //漫画名称
	public String CNAME; //章节名称
	public String PNAME; //图片名称
	public String CSIZE; //章节图片大小
	public String POS; //章节的位置
	public String STATUS; //状态信息，进度/等待/暂停/完成/失败
	public String ADDTIEM; // 时间，加入下载的时间
	public String CATE; //漫画分类
	public String ICON_RUL; //漫画缩略图
	public String CID_TOTAL; //总的章节
	public String PAGESTATES;
	public String PAGESUM; //该页章节图片总数
	public String PAGEURL; //章节下第一张图片地址
	public String TOTCOUNT; //图片数
	public String POSTXT; //进度
	public String PROCESSTYPE; //0未开始1准备开始2正在开始3结束
	public String CUR_UPDATE_CID;//正在下载的章节ID,看完后删除此条记录
	
	/**
	 * Of the fields from here down, BIGBOOKID, CNUM and selectStates have accessors, while
	 * LASTUPTIME, AUTHOR, UPDATACNAME and currpage are only reached directly.
	 */
	public String BIGBOOKID;
	public String LASTUPTIME;
	public String AUTHOR;
	public String UPDATACNAME;
	/**
	 * An int, unlike the string counts above, so it defaults to 0 rather than null when never set.
	 */
	public int CNUM;
	public int selectStates;//当前是否先中，0为未选中，1为选中
	public String currpage;

	public String getBIGBOOKID() {
		return BIGBOOKID;
	}

	public void setBIGBOOKID(String bIGBOOKID) {
		BIGBOOKID = bIGBOOKID;
	}

	public int getCNUM() {
		return CNUM;
	}

	public void setCNUM(int cNUM) {
		CNUM = cNUM;
	}

	public String getTOTCOUNT() {
		return TOTCOUNT;
	}

	public void setTOTCOUNT(String tOTCOUNT) {
		TOTCOUNT = tOTCOUNT;
	}

	public String getPROCESSTYPE() {
		return PROCESSTYPE;
	}

	/**
	 * Accepts any string; the four states named in the field comment are not enforced here.
	 */
	public void setPROCESSTYPE(String pROCESSTYPE) {
		PROCESSTYPE = pROCESSTYPE;
	}

	public int getSelectStates() {
		return selectStates;
	}

	/**
	 * Stores any int, so nothing limits it to 0 or 1; a test for == 1 would treat a stored 2 as
	 * unselected.
	 */
	public void setSelectStates(int selectStates) {
		this.selectStates = selectStates;
	}

	public String getPOSTXT() {
		return POSTXT;
	}

	public void setPOSTXT(String pOSTXT) {
		POSTXT = pOSTXT;
	}

	public String getCUR_UPDATE_CID() {
		return CUR_UPDATE_CID;
	}

	public void setCUR_UPDATE_CID(String cUR_UPDATE_CID) {
		CUR_UPDATE_CID = cUR_UPDATE_CID;
	}

	public String getMID() {
		return MID;
	}

	public void setMID(String mID) {
		MID = mID;
	}

	public String getCID() {
		return CID;
	}

	public void setCID(String cID) {
		CID = cID;
	}

	public String getPID() {
		return PID;
	}

	public void setPID(String pID) {
		PID = pID;
	}

	public String getMNAME() {
		return MNAME;
	}

	public void setMNAME(String mNAME) {
		MNAME = mNAME;
	}

	public String getCNAME() {
		return CNAME;
	}

	public void setCNAME(String cNAME) {
		CNAME = cNAME;
	}

	public String getPNAME() {
		return PNAME;
	}

	public void setPNAME(String pNAME) {
		PNAME = pNAME;
	}

	public String getCSIZE() {
		return CSIZE;
	}

	public void setCSIZE(String cSIZE) {
		CSIZE = cSIZE;
	}

	public String getPOS() {
		return POS;
	}

	public void setPOS(String pOS) {
		POS = pOS;
	}

	public String getSTATUS() {
		return STATUS;
	}

	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}

	public String getADDTIEM() {
		return ADDTIEM;
	}

	public void setADDTIEM(String aDDTIEM) {
		ADDTIEM = aDDTIEM;
	}

	public String getCATE() {
		return CATE;
	}

	public void setCATE(String cATE) {
		CATE = cATE;
	}

	public String getICON_RUL() {
		return ICON_RUL;
	}

	public void setICON_RUL(String iCON_RUL) {
		ICON_RUL = iCON_RUL;
	}

	public String getCID_TOTAL() {
		return CID_TOTAL;
	}

	public void setCID_TOTAL(String cID_TOTAL) {
		CID_TOTAL = cID_TOTAL;
	}

	public String getPAGESTATES() {
		return PAGESTATES;
	}

	public void setPAGESTATES(String pAGESTATES) {
		PAGESTATES = pAGESTATES;
	}

	public String getPAGESUM() {
		return PAGESUM;
	}

	public void setPAGESUM(String pAGESUM) {
		PAGESUM = pAGESUM;
	}

	public String getPAGEURL() {
		return PAGEURL;
	}

	public void setPAGEURL(String pAGEURL) {
		PAGEURL = pAGEURL;
	}

	
	
}
