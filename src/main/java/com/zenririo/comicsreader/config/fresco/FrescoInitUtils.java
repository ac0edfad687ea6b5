/*
 * Sets up Fresco with an OkHttp-backed image pipeline and a custom disk cache, records where that
 * cache lives, and offers helpers to measure and clear caches. initFresco resolves the cache
 * directory and folder name, builds the config through getOkHttpImagePipelineConfig, initializes
 * Fresco, and then stores the path and name in static fields that getDeskCacheSize reads. The
 * clear helpers go straight to Fresco's pipeline, so they depend on initialization having
 * happened.
 */
package com.zenririo.comicsreader.config.fresco;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import okhttp3.OkHttpClient;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.zenririo.comicsreader.utils.ActivityManagerUtils;
import com.zenririo.comicsreader.utils.FileUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * 调用Fresco前必须调用该方法
 */
public class FrescoInitUtils {

    /**
     * Process heap limit in bytes, narrowed from long to int. A quarter of it gives
     * MAX_MEMORY_CACHE_SIZE; for example a 256 MB heap yields 64 MB.
     */
    public static final int MAX_HEAP_SIZE = (int) Runtime.getRuntime().maxMemory();
    /**
     * 设置最大的内存缓存值
     */
    public static final int MAX_MEMORY_CACHE_SIZE = MAX_HEAP_SIZE / 4;
    /**
     * 硬盘缓存最大值   100M
     */
    public static final int MAX_DISK_CACHE_SIZE = 100 * 1024 * 1024;
    /**
     * Static state written by the three-argument initFresco after Fresco.initialize; until then
     * both are null.
     */
    public static String deskCachePath;
    public static String deskCacheName;


    /**
     * 在app中的Application的onCreate中初始化Fresco
     *
     * @param context
     */
    public static void initFresco(Context context) {
        initFresco(context, null, null);
    }

    public static long getDeskCacheSize(){
        // Joins the recorded directory and folder name with a slash, the same location
        // configureCaches gives Fresco, and sums its size in bytes.
        long sizeInByte = FileUtils.getFolderSize(new File(deskCachePath + "/" + deskCacheName));
        return sizeInByte;
    }

    /**
     * 初始化Fresco  自定义硬盘缓存路径   自定义硬盘缓存文件夹名称
     *
     * @param context
     * @param diskCachePath 硬盘缓存存储路径
     * @param diskCacheName 硬盘缓存文件名称
     */
    public static void initFresco(Context context, String diskCachePath, String diskCacheName) {
        if (context == null){
            throw new NullPointerException("FrescoInitUtils.initFresco:context is not null");
        }
        File diskFile;
        // A null or empty path falls back to the application's cache directory, and a null or
        // empty name falls back to comicsreadercache.
        if (TextUtils.isEmpty(diskCachePath)) {
            diskFile = context.getApplicationContext().getCacheDir();
        } else {
            diskFile = new File(diskCachePath);
        }
        if (TextUtils.isEmpty(diskCacheName)) {
            diskCacheName = "comicsreadercache";
        }
        Fresco.initialize(context, getOkHttpImagePipelineConfig(context, diskFile, diskCacheName));
        // Recorded after initialization from the absolute path, so getDeskCacheSize measures the
        // same folder Fresco uses.
        deskCachePath = diskFile.getAbsolutePath();
        deskCacheName = diskCacheName;
    }

    public static ImagePipelineConfig getOkHttpImagePipelineConfig(Context context, File diskCachePath, String diskCacheName) {
        // Returns null without a context; initFresco has already rejected a null context before
        // reaching here.
        if (context == null) return null;

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Every network response passes through the Stetho network interceptor.
        builder.addNetworkInterceptor(new StethoInterceptor());

        OkHttpClient okHttpClient = builder.build();
        ImagePipelineConfig.Builder config = OkHttpImagePipelineConfigFactory.newBuilder(context, okHttpClient);
        configureCaches(config, context, diskCachePath, diskCacheName);
        configureLoggingListeners(config);
        // Decoded bitmaps use RGB_565, with downsampling and network resize and rotate turned on.
        // Memory cache limits come from MyBitmapMemoryCacheParamsSupplier, built with the activity
        // manager obtained from ActivityManagerUtils.
        config.setDownsampleEnabled(true).setBitmapsConfig(Bitmap.Config.RGB_565).setResizeAndRotateEnabledForNetwork(true)
                .setBitmapMemoryCacheParamsSupplier(new MyBitmapMemoryCacheParamsSupplier(ActivityManagerUtils.getActivityManager(context)));
        return config.build();
    }

    /**
     * 清除所有图片缓存
     */
    public static void cleanCaches() {
        //清除所有图片缓存
        Fresco.getImagePipeline().clearCaches();
    }

    /**
     * 清除硬盘缓存
     */
    public static void cleanDiskCaches() {
        //清除硬盘缓存
        Fresco.getImagePipeline().clearDiskCaches();
    }

    /**
     * 清除内存缓存
     */
    public static void clearMemoryCaches() {
        //清除内存缓存
        Fresco.getImagePipeline().clearMemoryCaches();
    }


    private static void configureCaches(ImagePipelineConfig.Builder config, Context context, File diskCachePath, String diskCacheName) {
        //设置硬盘缓存配置
        config.setMainDiskCacheConfig(DiskCacheConfig.newBuilder(context)
                //设置磁盘缓存路径
                .setBaseDirectoryPath(diskCachePath)
                //设置硬盘缓存名称
                .setBaseDirectoryName(diskCacheName)
                //设置磁盘缓存最大值
                .setMaxCacheSize(MAX_DISK_CACHE_SIZE)
                .build());
    }

    private static void configureLoggingListeners(ImagePipelineConfig.Builder config) {
        // Every request is logged through a single RequestLoggingListener.
        Set<RequestListener> requestListeners = new HashSet<>();
        requestListeners.add(new RequestLoggingListener());
        config.setRequestListeners(requestListeners);
    }
}
