package com.android.comicsisland.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing fields breaks reading older serialized copies.
 */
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
}
