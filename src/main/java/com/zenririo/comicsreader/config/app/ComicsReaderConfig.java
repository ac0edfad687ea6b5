/*
 * Public entry point for setting up the reader's image loading and managing its caches.
 * Initialization checks the context and hands off to FrescoInitUtils, which must run before the
 * cache methods. The cleaning methods go to the Fresco image pipeline and swallow any exception,
 * so callers never see a failure from them.
 */
package com.zenririo.comicsreader.config.app;

import android.content.ComponentCallbacks2;
import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.zenririo.comicsreader.config.fresco.FrescoInitUtils;

/**
 * 对外提供的初始化阅读器配置类
 *
 * @ClassName ComicsReaderConfig
 */
public class ComicsReaderConfig {

    /**
     * 初始化漫画阅读器   内部的硬盘缓存路径为公共的context.getApplicationContext().getCacheDir()  文件夹名称为comicsreadercache(阅读器默认)
     *
     * context 不能为空
     *
     * @param context
     */
    public static void initComicsReader(Context context){
        // Passing null for both lets FrescoInitUtils fall back to the application cache directory
        // and the folder name comicsreadercache.
        initComicsReader(context,null,null);
    }

    /**
     *
     *
     * 初始化漫画阅读器  自定义硬盘缓存路径   自定义硬盘缓存文件夹名称
     *
     *
     *
     * @param context
     * @param diskCachePath 硬盘缓存存储路径
     * @param diskCacheName 硬盘缓存文件名称
     */
    public static void initComicsReader(Context context, String diskCachePath, String diskCacheName){
        if (context == null){
            throw new NullPointerException("ComicsReaderConfig.initComicsReader:context is not null");
        }
        FrescoInitUtils.initFresco(context,diskCachePath,diskCacheName);
    }

    /**
     * 返回当前硬盘缓存大小
     */
    public static long getDiskCacheSize() {
        // Measures the folder that initFresco recorded, so the value only means something after
        // initialization.
        return FrescoInitUtils.getDeskCacheSize();
    }

    /**
     * 清除所有缓存
     */
    public static void cleanCaches(){
        try {
            FrescoInitUtils.cleanCaches();
        }catch (Exception e){
        }
    }

    /**
     *清除硬盘缓存
     */
    public static void cleanDiskCaches(){
        try {
            FrescoInitUtils.cleanDiskCaches();
        }catch (Exception e){
        }
    }

    /**
     * 清除内存缓存
     */
    public static void clearMemoryCaches(){
        try {
            FrescoInitUtils.clearMemoryCaches();
        }catch (Exception e){

        }
    }

    /**
     * 在{@link android.app.Activity#onLowMemory()} 方法中调用该方法
     * ComicsReaderConfig.TrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
     *
     * @param level
     */
    public static void TrimMemory(int level){
        // Only levels at or above TRIM_MEMORY_MODERATE, such as TRIM_MEMORY_COMPLETE, drop the
        // memory caches; lighter trim levels leave them in place.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            try {
                ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
            }catch (Exception e){

            }
        }
    }

}
