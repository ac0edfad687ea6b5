/*
 * Translates between a child's position in a RadioGroup and its view id, in both directions, and
 * answers -1 when nothing matches.
 */
package com.android.comicsisland.utils;

import android.widget.RadioGroup;

/**
 * Maps between a RadioGroup child's index and its view id.
 */
public class RadioGroupUtils {

    public static int getIdByIndex(RadioGroup group, int index) {
        // An index outside 0 to childCount-1, such as 3 in a group of three buttons, gives -1
        // instead of failing.
        return index >= 0 && index < group.getChildCount() ? group.getChildAt(index).getId() : -1;
    }

    public static int idAtIndex(RadioGroup group, int index) {
        return getIdByIndex(group, index);
    }

    public static int getIndexById(RadioGroup group, int id) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOfId(RadioGroup group, int id) {
        return getIndexById(group, id);
    }
}
