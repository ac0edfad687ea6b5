package com.peltario.comic.bubble.util;

import android.widget.RadioGroup;

/**
 * Tabs and pager pages of the bubble home are matched by the tab's position in its group.
 */
public class BubbleTabHelper {

    public static int getPositionForId(RadioGroup group, int id) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    public static int getIdForPosition(RadioGroup group, int position) {
        return group.getChildAt(position).getId();
    }
}
