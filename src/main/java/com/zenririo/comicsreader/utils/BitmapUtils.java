/*
 * Scales an image's height to a view width, keeping the aspect ratio, e.g. 800x1200 into 400 gives
 * 600; any zero gives 0.
 */
package com.zenririo.comicsreader.utils;

public class BitmapUtils {
    public static int getImageH(int imageWidth, int imageHeight, int viewWidth) {
        if (imageWidth != 0 && imageHeight != 0 && viewWidth != 0) {
            return (imageHeight * viewWidth) / imageWidth;
        }
        return 0;
    }
}
