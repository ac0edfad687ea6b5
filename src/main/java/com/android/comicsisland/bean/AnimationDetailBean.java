/*
 * Holds one film's id, name, cover address, running state and latest episode as plain public
 * strings.
 */
package com.android.comicsisland.bean;

/**
 * 动画专题/分类下的影片
 */
public class AnimationDetailBean {
    public String id;
    public String name;
    public String coverurl;
    /** "1" still running, "0" finished */
    public String progresstype;
    public String updateepisode;
}
