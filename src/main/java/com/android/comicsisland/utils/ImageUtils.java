/*
 * Both methods do nothing when the ImageView is null instead of throwing; displayImage leaves
 * loading and caching to the given image loader instance.
 */
package com.android.comicsisland.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * Puts images into ImageViews.
 */
public class ImageUtils {

    public static void setImage(ImageView imageView, int resId) {
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    /** Shows url, or fallbackUrl when url is empty. */
    public static void displayImage(ImageLoader imageLoader, String url, ImageView imageView, ImageLoadingListener listener, String fallbackUrl) {
        if (imageView == null) {
            return;
        }
        // Empty means null or "" as TextUtils.isEmpty sees it; fallbackUrl is passed on without
        // any check.
        imageLoader.displayImage(TextUtils.isEmpty(url) ? fallbackUrl : url, imageView, listener);
    }
}
