package com.android.comicsisland.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Shows a fragment in a container, reusing the one already added under the tag.
 */
public class FragmentUtils {

    public static void showFragment(FragmentManager manager, Fragment fragment, String tag, int containerId) {
        Fragment existing = manager.findFragmentByTag(tag);
        if (existing != null) {
            manager.beginTransaction().show(existing).commitAllowingStateLoss();
        } else {
            manager.beginTransaction().replace(containerId, fragment, tag).commitAllowingStateLoss();
        }
    }
}
