/*
 * Direction passed to onChapterChanged when a reader reaches a chapter edge.
 */
package com.zenririo.comicsreader.reader.setting;

/**
 * 章节切换方向
 */
public enum ChapterMode {
    NEXT_CHAPTER, PREV_CHAPTER
}
