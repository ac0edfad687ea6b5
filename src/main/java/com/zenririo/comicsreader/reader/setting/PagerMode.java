/*
 * Direction reported with each page change, found by comparing the old and new positions.
 */
package com.zenririo.comicsreader.reader.setting;

/**
 * 翻页方向
 */
public enum PagerMode {
    NEXT_PAGER, PREV_PAGER
}
