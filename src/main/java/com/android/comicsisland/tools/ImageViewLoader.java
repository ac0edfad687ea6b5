/*
 * Downloads one image per task and shows it in an ImageView, as its content or, with flag set, as
 * its background. The constructor shows the default image at once and points the shared cache
 * folder at the view's app cache. doInBackground saves the url passed to execute into a cache file
 * named by the url's hash and decodes it there. onPostExecute then hides the progress bar and
 * shows the bitmap, or the failure image when there is none. getCachedPath and displayCachedImage
 * show an earlier download without a task, but only once some loader has been built, since that is
 * where the cache folder is set.
 */
package com.android.comicsisland.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.comicsisland.utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an image from a url into an ImageView, keeping a copy in the app's cache folder. The flag
 * puts the image as the view's background instead of its content.
 */
public class ImageViewLoader extends AsyncTask<String, Void, Bitmap> {
    /**
     * Static and set again by every constructor; until the first loader is built it is null, so
     * cacheFile and getCachedPath return null.
     */
    private static File cacheDir;

    private final ImageView imageView;
    private final ProgressBar progressBar;
    private final int loadFailedImgId;
    private final boolean flag;

    public ImageViewLoader(ImageView imageView, ProgressBar progressBar, int defaultImgId, int loadFailedImgId, boolean flag) {
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.loadFailedImgId = loadFailedImgId;
        this.flag = flag;
        cacheDir = new File(imageView.getContext().getCacheDir(), "images");
        setImage(imageView, defaultImgId, flag);
    }

    private static File cacheFile(String url) {
        // The file name is the url's hashCode in hex, e.g. a hash of 255 gives "ff"; two urls with
        // the same hash share one file.
        return cacheDir == null || url == null ? null : new File(cacheDir, Integer.toHexString(url.hashCode()));
    }

    public static String getCachedPath(String url) {
        File file = cacheFile(url);
        return file != null && file.exists() ? file.getAbsolutePath() : null;
    }

    public static void displayCachedImage(String path, ImageView imageView, int defaultImgId, int loadFailedImgId, boolean flag) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            setImage(imageView, loadFailedImgId, flag);
        } else {
            setBitmap(imageView, bitmap, flag);
        }
    }

    private static void setImage(ImageView imageView, int resId, boolean flag) {
        // Zero means no image for this state, so the view keeps what it already shows.
        if (resId == 0) {
            return;
        }
        if (flag) {
            imageView.setBackgroundResource(resId);
        } else {
            imageView.setImageResource(resId);
        }
    }

    private static void setBitmap(ImageView imageView, Bitmap bitmap, boolean flag) {
        if (flag) {
            imageView.setBackgroundDrawable(new BitmapDrawable(imageView.getResources(), bitmap));
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first url is used, and the download goes to the network even when its cache
        // file exists, writing over that file.
        File file = cacheFile(urls[0]);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            try {
                // Creates the cache folder before the first write, since FileOutputStream fails
                // when the folder is missing.
                cacheDir.mkdirs();
                CommonUtils.copyStream(connection.getInputStream(), new FileOutputStream(file));
            } finally {
                connection.disconnect();
            }
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            // A file that does not decode as an image is removed, so getCachedPath will not offer
            // it later.
            if (bitmap == null) {
                file.delete();
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed or partial download is removed for the same reason; file is null only when
            // no loader has set the cache folder.
            if (file != null) {
                file.delete();
            }
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (bitmap == null) {
            setImage(imageView, loadFailedImgId, flag);
        } else {
            setBitmap(imageView, bitmap, flag);
        }
    }
}
