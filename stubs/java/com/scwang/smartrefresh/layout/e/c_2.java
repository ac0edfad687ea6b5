// Stand-in for SmartRefreshLayout's DensityUtil under its obfuscated name
// com.scwang.smartrefresh.layout.e.c_2: a(dp) gives pixels.
package com.scwang.smartrefresh.layout.e;

import android.content.res.Resources;

public class c_2 {

    public static int a(float dp) {
        return (int) (0.5f + dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
