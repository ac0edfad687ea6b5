/*
 * With LEFT_HABIT the paged reader maps list positions in reverse.
 */
package com.zenririo.comicsreader.reader.setting;

/**
 * 阅读习惯: 翻页时向左或向右
 */
public enum Habit {
    LEFT_HABIT, RIGHT_HABIT
}
