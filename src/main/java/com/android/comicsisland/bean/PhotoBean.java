/*
 * Pairs one local image path with whether the user has ticked it.
 */
package com.android.comicsisland.bean;

/**
 * 本地照片（选择照片）
 */
public class PhotoBean {
    public String imagePath;
    public boolean isCheck;
}
