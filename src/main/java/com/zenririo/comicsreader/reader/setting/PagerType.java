package com.zenririo.comicsreader.reader.setting;

/**
 * 页面类型: 图片页, 或章节前后的附加页
 */
public enum PagerType {
    PAGER_IMAGE, PAGER_EXTRA
}
