/*
 * One novel in a topic list; makeCategory turns it into a StoryCategoryBookBean.
 */
package com.android.comicsisland.bean;

import com.android.comicsisland.bean.story.StoryCategoryBookBean;
import com.android.comicsisland.utils.NumberUtils;

public class NovelTopicListBean {
    public String novelid;// 书ID
    public int channelid;// 频道标签 - 1 - 书架标签id
    public String name;// 书名
    public String author;// 作者
    public String coverurl;// 封面
    public int words;// 字数
    public String summary;// 书的简介

    public String booktypesshow;
    public String maxorderfilename;// 已开放的最新的小说内容文件的名字 同前缀的另外一个
    
    public int position;
    
    public int ivippay;//封面方式1否
    
    public StoryCategoryBookBean makeCategory() {
        // Copies five fields into a new StoryCategoryBookBean: the id (converted from text by
        // NumberUtils.parseNumber), name, cover, author and summary. channelid, words, position
        // and the other fields are not carried over.
        StoryCategoryBookBean bookBean = new StoryCategoryBookBean();
        bookBean.bid = NumberUtils.parseNumber(NovelTopicListBean.this.novelid);
        bookBean.bn = NovelTopicListBean.this.name;
        bookBean.fm = NovelTopicListBean.this.coverurl;
        bookBean.au = NovelTopicListBean.this.author;
        bookBean.sm = NovelTopicListBean.this.summary;
        return bookBean;
    }


}
