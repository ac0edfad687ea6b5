// Stand-in for the coordinator-layout helper library's HeaderLayout (not served): a header that scrolls away except
// for its fixed part at the bottom.
package com.github.quavorix.coordinatorlayouthelper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HeaderLayout extends LinearLayout {

    public HeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Height that stays on screen: the last child's. */
    public int getFinxedRange() {
        return getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getHeight();
    }

    public int getScrollRange() {
        return getHeight() - getFinxedRange();
    }
}
