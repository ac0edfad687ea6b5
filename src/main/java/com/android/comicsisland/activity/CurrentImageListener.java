package com.android.comicsisland.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.android.comicsisland.utils.CommonUtils;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Saves the page on screen, once loaded, as a picture in the save folder of the SD card.
 */
class CurrentImageListener extends SimpleImageLoadingListener {
    final Context activity;

    CurrentImageListener(Context activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        CommonUtils.saveBitmap(loadedImage, CommonUtils.getSdCardPath() + "/manhuadao/save", 100);
    }
}
