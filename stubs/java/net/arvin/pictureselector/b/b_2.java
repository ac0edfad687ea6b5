// Stand-in for the arvin picture selector's configuration under its obfuscated name
// net.arvin.pictureselector.b.b_2; each call is PSConfigUtil's: b(crop), a(takePhoto),
// a(maxCount), e(statusBarColor), a(activity, code) opens the gallery, b(activity, code) the camera.
package net.arvin.pictureselector.b;

import android.app.Activity;

import net.arvin.pictureselector.utils.PSConfigUtil;

public class b_2 {

    private static final b_2 instance = new b_2();

    public static b_2 a() {
        return instance;
    }

    public b_2 b(boolean canCrop) {
        PSConfigUtil.getInstance().setCanCrop(canCrop);
        return this;
    }

    public b_2 a(boolean canTakePhoto) {
        PSConfigUtil.getInstance().setCanTakePhoto(canTakePhoto);
        return this;
    }

    public b_2 a(int maxCount) {
        PSConfigUtil.getInstance().setMaxCount(maxCount);
        return this;
    }

    public b_2 e(int statusBarColor) {
        PSConfigUtil.getInstance().setStatusBarColor(statusBarColor);
        return this;
    }

    public void a(Activity activity, int requestCode) {
        PSConfigUtil.getInstance().showSelector(activity, requestCode);
    }

    public void b(Activity activity, int requestCode) {
        PSConfigUtil.getInstance().showTakePhotoAndCrop(activity, requestCode);
    }
}
