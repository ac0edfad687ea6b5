// Stand-in for the arvin picture selector's PSConfigUtil: opens the picker
// (PictureSelectorActivity), which answers the caller's activity with the picked image's path under
// "key2". That picker takes one image and does not crop, so the settings change nothing.
package net.arvin.pictureselector.utils;

import android.app.Activity;
import android.content.Intent;

import net.arvin.pictureselector.PictureSelectorActivity;

public class PSConfigUtil {

    private static final PSConfigUtil instance = new PSConfigUtil();

    public static PSConfigUtil getInstance() {
        return instance;
    }

    public PSConfigUtil setCanCrop(boolean canCrop) {
        return this;
    }

    public PSConfigUtil setCanTakePhoto(boolean canTakePhoto) {
        return this;
    }

    public PSConfigUtil setMaxCount(int maxCount) {
        return this;
    }

    public PSConfigUtil setStatusBarColor(int statusBarColor) {
        return this;
    }

    /** Opens the gallery picker. */
    public void showSelector(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PictureSelectorActivity.class), requestCode);
    }

    /** Opens the camera. */
    public void showTakePhotoAndCrop(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PictureSelectorActivity.class)
                .putExtra(PictureSelectorActivity.EXTRA_CAMERA, true), requestCode);
    }
}
