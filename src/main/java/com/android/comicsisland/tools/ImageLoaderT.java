/*
 * Loads an image for a URL into an ImageView through a disk cache. doInBackground first looks for
 * a cached file named by the MD5 of the URL plus .jpg, in the cache folder of the SD path. If no
 * such file exists, it downloads the whole body into memory and writes it there. onPostExecute
 * then hides the optional progress bar and, for a non-null path, decodes the file and applies
 * optional scaling and rounded corners. The static helpers work without running the task.
 */
package com.android.comicsisland.tools;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.comicsisland.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 保存图片到缓存
 * 
 */
public class ImageLoaderT extends AsyncTask<String, Integer, String> {
    private ImageView imageView;
    private ProgressBar progressBar;
    /**
     * Corner radius for rounding; 0 or less leaves the corners square.
     */
    private int corner;
    /**
     * Target width passed to compressBitmap; 0 or less skips compression.
     */
    private int compressWidth;
    /**
     * Selects Utils.decodeFile when true and Utils.fileToBitmap when false.
     */
    private boolean isQuality;

    /**
     * @param imageView
     * @param progressBar 进度条，可为Null
     * @param corner 是否为圆角，传入弧度，为0则否
     * @param compressWidth 指定压缩宽度，为0则不压缩
     * @param isQuality 是否指定图片质量
     */
    public ImageLoaderT(ImageView imageView, ProgressBar progressBar, int corner, int compressWidth, boolean isQuality) {
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.corner = corner;
        this.compressWidth = compressWidth;
        this.isQuality = isQuality;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String doInBackground(String... args) {
        String path = getImageCachePath(args[0]);

        // Null means no usable cache file, so the image is fetched; a failed fetch leaves path
        // null and the view untouched.
        if (path == null) {
            HttpURLConnection conn = null;
            InputStream inStream = null;
            try {
                URL url = new URL(args[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(30 * 1000);
                inStream = conn.getInputStream();

                // Reads the whole response into memory before writing, so a failed read writes
                // nothing to the cache.
                byte[] data = Stream2byte(inStream);

                // Saves under the name derived from url.toString(), the same MD5 naming that
                // getImageCachePath uses for lookups.
                path = save2File(url.toString(), "cache", data);

                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        return path;
    }

    private String save2File(String url, String dirStr, byte[] imageData) throws Exception {
        String path = Utils.getSdPath();

        // Returns null when Utils.getSdPath() gives null, and doInBackground then reports no
        // image.
        if (path != null) {

            String fileName = getFileName(url);

            File Dir = new File(path, dirStr);
            File saveFile = new File(Dir, fileName);

            makeDir(Dir);
            // A .nomedia file in the cache folder keeps the Android media scanner from indexing
            // the cached images.
            makeNoMediaFile(Dir);
            FileOutputStream fos = new FileOutputStream(saveFile);

            fos.write(imageData, 0, imageData.length);
            fos.close();

            return saveFile.getAbsolutePath();
        }
        return null;
    }

    private void makeNoMediaFile(File dir) {
        File f = new File(dir, ".nomedia");
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void makeDir(File file) {
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public static String getFileName(String url) {
        String md5 = Utils.Md5(url);
        return md5 + ".jpg";
    }

    @Override
    protected void onPostExecute(String path) {
        super.onPostExecute(path);
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        if (path != null) {
            setImageByFilePath(path, imageView, corner, compressWidth, isQuality);
        }
    }

    public static byte[] Stream2byte(InputStream inStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        // Loops while read returns a positive count; -1 at end of stream stops it.
        while ((len = inStream.read(buffer)) > 0) {
            outStream.write(buffer, 0, len);
        }
        return outStream.toByteArray();
    }

    /**
     * 获取图片的缓存路径，只有已经下载的情况下才能找到。如果未下载，返回null
     * 
     * @param url
     * @return
     */
    public static String getImageCachePath(String url) {
        String fileName = getFileName(url);
        File file = new File(new File(Utils.getSdPath(), "cache"), fileName);
        String path = file.getAbsolutePath();

        // A missing file has length 0, so the size check below applies to it as well; any file
        // under 10 bytes is deleted as unusable and reported as not cached.
        if (!file.exists()) {
            path = null;
        }

        if (file.length() < 10) {
            file.delete();
            path = null;
        }
        return path;
    }

    /**
     * 通过文件路径，加载图片到视图
     * 
     * @param path
     * @param img
     * @param corner
     * @param compressWidth
     * @param isQuality 是否指定图片质量
     */
    public static void setImageByFilePath(String path, ImageView img, int corner, int compressWidth, boolean isQuality) {
        Bitmap bitmap;
        if (isQuality) {
            bitmap = Utils.decodeFile(path);
        } else {
            bitmap = Utils.fileToBitmap(path);
        }

        // Compression runs before rounding, so the corner radius applies to the already scaled
        // bitmap.
        if (compressWidth > 0) {
            bitmap = Utils.compressBitmap(bitmap, compressWidth);
        }
        if (corner > 0) {
            bitmap = Utils.toRoundCorner(bitmap, corner);
        }
        // With a null ImageView the bitmap is still decoded and transformed, but it is not shown
        // anywhere.
        if (img != null) {
            img.setImageBitmap(bitmap);
        }
    }
}
