/*
 * Serializable record for one chapter entry in a book's table of contents. It carries the
 * chapter's link, price and purchase state, plus local flags for selection and download.
 */
package com.android.comicsisland.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 小说卷
 */
public class MhdPartBean implements Serializable {
    public String link;//章节请求地址
    public String name;//章节名
    public String partcoverurl;//封面图
    public String partsize;//文件大小
    public String partnumber;//章节倒序id
    public String totalpage;//章节总页数
    public String buy;//是否购买 1：已经购买  2：未购买 3: 连载章节
    public String monthtype;//包月//0：非包月可购买 1：包月可购买
    private String islimited;//判断该章节是否是免费开放的免费章节 -1付费1免费
    public String sourceprice;
    public String currentprice;
    public String chapterbuytype;//-1:Douticket 
    public boolean isCheck=false;//选择标示
    public boolean isDown=false;//是否下载
    public String created;//更新时间
    public String key;//章节加密key
    public String praisenumber;//点赞数


    /**
     * 判断章节是否免费
     */
    public boolean isFree(){
        // A chapter is free when no current price is set (null or empty) or when islimited is
        // exactly "1". For example, currentprice "10" with islimited "-1" is paid, while
        // currentprice "" is free whatever islimited holds.
        return TextUtils.isEmpty(currentprice) || TextUtils.equals("1",islimited);
    }

    /**
     * Overwrites this entry's fields with the values from part, including the local isCheck and
     * isDown flags; part must not be null.
     */
    public void updateBy(MhdPartBean part) {
        this.link = part.link;
        this.name = part.name;
        this.partcoverurl = part.partcoverurl;
        this.partsize = part.partsize;
        this.partnumber = part.partnumber;
        this.totalpage = part.totalpage;
        this.buy = part.buy;
        this.monthtype = part.monthtype;
        this.islimited = part.islimited;
        this.sourceprice = part.sourceprice;
        this.currentprice = part.currentprice;
        this.isCheck = part.isCheck;
        this.isDown = part.isDown;
        this.created = part.created;
        this.key = part.key;
        this.praisenumber = part.praisenumber;
    }

    public boolean getIslimited() {
        // Null-safe read of the private flag: true only for "1", and false for null or any other
        // value.
        return islimited == null ? false : islimited.equals("1");
    }
}
