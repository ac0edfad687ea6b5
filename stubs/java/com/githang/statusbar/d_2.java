// Stand-in for the githang status-bar library's StatusBarCompat under its obfuscated name
// com.githang.statusbar.d_2.
package com.githang.statusbar;

import android.app.Activity;

public class d_2 {

    public static void a(Activity activity, int color, boolean lightStatusBar) {
        StatusBarCompat.setStatusBarColor(activity, color, lightStatusBar);
    }
}
