/*
 * The paged reader shows FIT_WIDTH with Fresco's FIT_START and FIT_CENTER with FIT_CENTER.
 */
package com.zenririo.comicsreader.reader.setting;

/**
 * 翻页模式下图片的拉伸类型
 */
public enum ScaleType {
    FIT_WIDTH, FIT_CENTER
}
