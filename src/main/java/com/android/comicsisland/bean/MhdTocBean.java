/*
 * Serializable table of contents for one book: its chapter list, the chapter total, the latest
 * chapter and whether the list runs in reverse order.
 */
package com.android.comicsisland.bean;

import java.io.Serializable;
import java.util.List;

public class MhdTocBean implements Serializable {
    public String _id;//小说ID
    public String updated;//更新时间
    public List<MhdPartBean> bookPartList;//PartList 目录列表
    public boolean isDesc; //是否倒叙
    public String totalpart;//章节总数
    public String lastChapter;

}
