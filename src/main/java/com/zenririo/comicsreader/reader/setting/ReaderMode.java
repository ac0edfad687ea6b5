package com.zenririo.comicsreader.reader.setting;

/**
 * 阅读模式: 横向翻页, 竖向列表, 横屏列表
 */
public enum ReaderMode {
    MODE_VIEWPAGER, MODE_PORTRAIT_LIST, MODE_LAND_LIST
}
