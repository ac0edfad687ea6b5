/*
 * Holds one discussion post as public fields, with counts kept as text. Being Serializable, it
 * serializes only if the picurls list and the extendinfo list, with their PicUrlBean and
 * ExtendInfoBean elements, are serializable too; otherwise writing it throws
 * NotSerializableException.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DiscussBookListBean implements Serializable{
	public String id;
    public String userid;
    public String bookname;
    public String bigbookid;
    public String title;
    public String content;
    public String gradescore;
    public String screenname;
    public String coverurl;
    public String profileimageurl;
    public String createtime;
    public String replycount;
    public String sujectname;
    /**
     * Declared as the List interface, so the concrete list assigned here decides whether
     * serialization succeeds.
     */
    public List<PicUrlBean> picurls;
    public String userlevel;
    public String ispraised;
    public String istop;
    public String praisenum;
    public String communityid;
    public String communitysectionid;
    public String discusstype;
    public String isgood;
    public String toptype;
    public ArrayList<ExtendInfoBean> extendinfo;
    public String keyword;
    public String bigbookscore;
    public String downloadnum;
}
