// Stand-in for SmartRefreshLayout's ScrollBoundaryUtil: canScrollUp(view) is true when the view can
// scroll back up.
package com.scwang.smartrefresh.layout.util;

import android.view.View;

public class ScrollBoundaryUtil {

    public static boolean canScrollUp(View view) {
        return view.canScrollVertically(-1);
    }
}
