package com.android.comicsisland.http;

import android.content.Context;

/**
 * What an {@link HttpClient} sends about the app: its user agent, from the package name and version.
 */
public class ClientConfig {
    private final String userAgent;

    public ClientConfig(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        userAgent = context.getPackageName() + "/" + version + " (Android " + android.os.Build.VERSION.RELEASE + ")";
    }

    String getUserAgent() {
        return userAgent;
    }
}
