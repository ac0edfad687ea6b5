/*
 * Holds one picture attached to a post, with small and large URLs and the size kept as strings.
 * Its two methods parse the size to decide how a tall picture is treated.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;

public class WeiboPicUrlBean implements Serializable {
    public String blogid; // 微博id
    public String pictype; // 图片尺寸类型
    public String smallpictureurl;
    public String bigpictureurl;
    public String height;
    public String width;
    /**
     * Defaults to false; no constructor sets it.
     */
    public boolean isLarge;

    public WeiboPicUrlBean() {

    }

    public WeiboPicUrlBean(String smallpictureurl, String pictype) {
        this.smallpictureurl = smallpictureurl;
        this.pictype = pictype;
    }

    public WeiboPicUrlBean(String blogid) {
        this.blogid = blogid;
    }

    /**
     * True only when height is over 500 and more than three times the width, using integer
     * division. For example h=1600, w=500 gives 533 > 500, which is true; with w=533 it is false.
     */
    public boolean isLongPic() {
        try {
            long h = Long.parseLong(height);
            long w = Long.parseLong(width);
            if (h > 500) {
                //高度超过宽度的三倍
                if (h / 3 > w) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only height is checked: a parsed value over 5000 returns true, and an unparseable value
     * returns false.
     */
    public boolean isTooLongPic() {
        try {
            long h = Long.parseLong(height);
            if (h > 5000) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
