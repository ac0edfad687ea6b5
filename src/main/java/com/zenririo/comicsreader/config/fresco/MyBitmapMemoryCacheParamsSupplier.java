package com.zenririo.comicsreader.config.fresco;

import android.app.ActivityManager;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

/**
 * Sizes the decoded-bitmap memory cache to a quarter of the app's memory class, so the pages of a
 * long chapter do not push the reader out of memory.
 */
public class MyBitmapMemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {

    private static final int MAX_CACHE_ENTRIES = 56;
    private static final int MAX_EVICTION_QUEUE_ENTRIES = 5;

    private final ActivityManager activityManager;

    public MyBitmapMemoryCacheParamsSupplier(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    @Override
    public MemoryCacheParams get() {
        int maxCacheSize = getMaxCacheSize();
        return new MemoryCacheParams(maxCacheSize, MAX_CACHE_ENTRIES, maxCacheSize / 4, MAX_EVICTION_QUEUE_ENTRIES,
                Integer.MAX_VALUE);
    }

    private int getMaxCacheSize() {
        int memoryClass = activityManager == null ? 32 : activityManager.getMemoryClass();
        return Math.min(memoryClass * 1024 * 1024 / 4, Integer.MAX_VALUE);
    }
}
