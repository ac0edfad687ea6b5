/*
 * Describes one entry in a post's action menu: an operation id from the constants below, an
 * optional drawable resource, the label text and a visibility flag.
 */
package com.android.comicsisland.bean;

public class WeiboOperationBean {
    /**
     * The six operation ids run from 1 to 6, and the id field holds one of them.
     */
    public static final int OPERATION_ID_COLLECT = 1;
    public static final int OPERATION_ID_HOMEPAGE_TOP = 2;
    public static final int OPERATION_ID_REPORT = 3;
    public static final int OPERATION_ID_DELETE = 4;
    public static final int OPERATION_ID_REMOVE = 5;
    public static final int OPERATION_ID_TOPIC_TOP = 6;
    /**
     * This field and the three below it are set through the constructors and setters.
     */
    private int mId;
    private int mDrawable;
    private String mText;
    private boolean mVisible;

    /**
     * Leaves mDrawable at 0, so this entry has no drawable resource.
     */
    public WeiboOperationBean(int id, String text) {
        this.mId = id;
        this.mText = text;
    }

    /**
     * mVisible is not set by either constructor, so every entry starts hidden until
     * setVisible(true) is called.
     */
    public WeiboOperationBean(int id, int drawable, String text) {
        this.mId = id;
        this.mDrawable = drawable;
        this.mText = text;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getDrawable() {
        return mDrawable;
    }

    public void setDrawable(int drawable) {
        this.mDrawable = drawable;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        this.mVisible = visible;
    }
}
