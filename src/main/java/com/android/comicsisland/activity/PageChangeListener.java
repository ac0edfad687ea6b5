/*
 * Keeps the activity's logical page in step with the ViewPager. While isPageChanging is set, a
 * selection that misses the expected item is corrected once by jumping back to it. Otherwise it
 * closes an open menu and converts the pager item to pagePosition, following the left-hand
 * reversal. It also updates the page counter and AppState.clickPid.
 */
package com.android.comicsisland.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.comicsisland.helper.AppState;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final ComicPortraitViewActivity activity;

    PageChangeListener(ComicPortraitViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The flag is cleared before the jump, and setCurrentItem selects the expected item again.
        // That second call then takes the normal path below.
        if (activity.isPageChanging) {
            if (activity.getPreferenceString("lhhabit", "").equals("left") || "left" == activity.getPreferenceString("lhhabit", "")) {
                if (position != activity.pageList.size() - (activity.pagePosition + 1)) {
                    activity.isPageChanging = false;
                    activity.viewPager.setCurrentItem(activity.pageList.size() - (activity.pagePosition + 1));
                    return;
                }
            } else if (position != activity.pagePosition) {
                activity.isPageChanging = false;
                activity.viewPager.setCurrentItem(activity.pagePosition);
                return;
            }
        }
        // An open menu is closed unless ProgressSeekListener2 caused the change by setting
        // isLoadingPart. skipSeekSync is raised so that listener ignores seek updates while it
        // stays set.
        if (activity.menuShown && !activity.isLoadingPart) {
            activity.menuShown = !activity.menuShown;
            AppState.skipSeekSync = true;
            activity.readInfoLayout.removeView(activity.menuView);
            activity.systemInfoLayout.setVisibility(View.VISIBLE);
            activity.updateAdVisibility();
        }
        // isLoadingPart is cleared on every selection, so a seek-driven jump keeps the menu open
        // for that one selection only.
        activity.isLoadingPart = false;
        if (activity.getPreferenceString("lhhabit", "").equals("left") || "left" == activity.getPreferenceString("lhhabit", "")) {
            // Left mode maps the item back to a page: with 12 pages, item 8 gives pagePosition
            // 12-(8+1)=3.
            activity.pagePosition = activity.pageList.size() - (position + 1);
        } else {
            activity.pagePosition = position;
        }
        // The counter is one-based, so pagePosition 3 shows as 4 over AppState.pageTotal. The same
        // index goes to clickPid, which the back handler saves to history.
        activity.progressText.setText((activity.pagePosition + 1) + "/" + AppState.pageTotal);
        AppState.clickPid = activity.pagePosition;
    }
}
