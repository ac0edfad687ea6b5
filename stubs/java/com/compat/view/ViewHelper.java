// Stand-in for the view compatibility helper com.compat.view.ViewHelper: sets the view's alpha.
package com.compat.view;

import android.view.View;

public class ViewHelper {

    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }
}
