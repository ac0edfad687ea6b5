// Stand-in for SmartRefreshLayout's ScrollBoundaryUtil under its obfuscated name
// com.scwang.smartrefresh.layout.e.d_2: a(view) is true when the view can scroll back up.
package com.scwang.smartrefresh.layout.e;

import android.view.View;

public class d_2 {

    public static boolean a(View view) {
        return view.canScrollVertically(-1);
    }
}
