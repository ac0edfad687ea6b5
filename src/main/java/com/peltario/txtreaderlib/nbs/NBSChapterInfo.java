package com.peltario.txtreaderlib.nbs;

/**
 * A chapter as listed in a book description.
 */
public class NBSChapterInfo {
    public String vid;
    public String volumeName;
    public String bvt;
    public String ext;
    public int ws;
    public int byteSize;
    public int payFlag;
    public int index;
    public int isc;
    public String iamtpay;
    public String ivippay;
}
