package com.android.comicsisland.activity;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the page being shared, once loaded, to the picture file the share dialog sends
 * (share.jpg on the SD card unless another path is given).
 */
class ShareImageLoadListener extends SimpleImageLoadingListener {
    final Object owner;
    private final String path;

    ShareImageLoadListener(Object owner) {
        this(owner, Environment.getExternalStorageDirectory() + "/share.jpg");
    }

    ShareImageLoadListener(Object owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage == null) {
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                loadedImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
