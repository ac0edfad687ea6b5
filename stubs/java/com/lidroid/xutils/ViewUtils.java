// Stand-in for the xUtils (lidroid) ViewUtils: inject() fills fields marked with xUtils' view
// annotations; the app marks none, so there is nothing to fill.
package com.lidroid.xutils;

import android.app.Activity;

public class ViewUtils {

    public static void inject(Activity activity) {
    }
}
