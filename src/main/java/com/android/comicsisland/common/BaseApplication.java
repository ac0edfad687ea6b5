package com.android.comicsisland.common;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;

import com.android.comicsisland.tools.PrefsUtil;
import com.android.comicsisland.utils.AppInitUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app: sets up the image loader and, on a fresh install, the download folder, counts its started screens (to
 * tell foreground from background), holds the bitmap passed to the share panel and the reading events waiting to be
 * reported.
 */
public class BaseApplication extends Application {

    /** Whether a login screen is showing, so that no second one is opened. */
    public static boolean isLoginPageShowing = false;
    /** Reading events collected until the reader closes. */
    public static List<Map<String, String>> pendingEvents = new ArrayList<Map<String, String>>();

    private static int startedActivities = 0;
    private Bitmap sharedBitmap;

    public static boolean isInForeground() {
        return startedActivities > 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every screen shows pictures through the image loader, whichever screen the app starts on.
        AppInitUtils.init(this);
        // A fresh install has no download folder yet: the first storage's, as Settings builds it (SdCard1PathListener).
        if (PrefsUtil.getString(this, "DownloadPath", "path", "").length() == 0) {
            PrefsUtil.putString(this, "DownloadPath", "path", Environment.getExternalStorageDirectory().getPath() + "/" + "manhuadao");
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public void setShareBitmap(Bitmap bitmap) {
        sharedBitmap = bitmap;
    }

    public Bitmap getSharedBitmap() {
        return sharedBitmap;
    }

    public void releaseSharedBitmap() {
        sharedBitmap = null;
    }
}
