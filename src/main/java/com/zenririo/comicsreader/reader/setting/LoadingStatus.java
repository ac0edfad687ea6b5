/*
 * Stages held by Status, next to an optional failure cause.
 */
package com.zenririo.comicsreader.reader.setting;

/**
 * 图片加载状态
 */
public enum LoadingStatus {
    STATUS_START_LOADING, STATUS_LOADING_FAIL, STATUS_LOADING_SUCCESS
}
