package com.android.comicsisland.bean;

import java.util.List;

/**
 * One chapter of a cartoon as the server sends it: its pictures.
 */
public class CartoonChapterResult {
    private List<CartoonChapterBean> info;

    public List<CartoonChapterBean> getInfo() {
        return info;
    }
}
