/*
 * Carries one book's id, name and auto-buy flag, which starts at "0", plus a story flag behind
 * accessors.
 */
package com.android.comicsisland.bean;

/**
 *
 * 用户勾选自动购买传的 bean 对象结构
 */
public class AutoBuyBookBean {
    public String bigbookid;
    public String bookname;
    public String OPENAUTO = "0";

    private boolean isStory;

    public boolean isStory() {
        return isStory;
    }

    public void setStory(boolean story) {
        isStory = story;
    }
}
