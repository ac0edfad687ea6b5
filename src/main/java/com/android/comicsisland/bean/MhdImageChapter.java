/*
 * Serializable holder for one chapter's id, title and comma-separated image URLs.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;

public class MhdImageChapter implements Serializable{
    public String id;//章节ID
    public String title;//章节标题
    public String images;//内容图片Url链接用逗号分隔图片
}
