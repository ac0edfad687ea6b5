/*
 * Switches the reader between left-hand and right-hand page order from the menu. It closes the
 * menu, flips leftHandMode, reorders pageList through the activity, and saves the choice under
 * lhhabit. It then reloads the pager adapter and keeps the same logical page in view. A
 * full-screen hint image for the new mode is laid over the reading area; tapping it removes it
 * through OverlayRemoveClickListener.
 */
package com.android.comicsisland.activity;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.umeng.analytics.MobclickAgent;

class HandHabitClickListener implements View.OnClickListener {
    final ComicPortraitViewActivity activity;

    HandHabitClickListener(ComicPortraitViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.updateAdVisibility();
        activity.menuShown = !activity.menuShown;
        activity.menuView.setVisibility(View.GONE);
        activity.systemInfoLayout.setVisibility(View.VISIBLE);
        activity.readInfoLayout.removeView(activity.menuView);
        // MATCH_PARENT in both directions makes the hint cover the whole layout. Because it is
        // added last, it draws on top and receives the tap that removes it.
        ImageView imageView = new ImageView(activity);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        activity.leftHandMode = !activity.leftHandMode;
        if (activity.leftHandMode) {
            activity.showCustomToast(activity.getString(R.string.read_left), 48, 0, 50, (int) activity.getResources().getDimension(R.dimen.read_left_toast));
            MobclickAgent.onEvent(activity, "portrait_click", "左手习惯");
            // The list is reversed before the adapter reloads it, so logical page pagePosition
            // sits at pager item size-(pagePosition+1). With 20 pages, page index 4 becomes item
            // 15.
            activity.reverseLeftHandPages();
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                imageView.setBackgroundResource(R.drawable.leftview);
            } else {
                imageView.setBackgroundResource(R.drawable.lleftview);
            }
            // PageChangeListener, ProgressSeekListener2 and ShareClickListener2 read lhhabit to
            // choose the index mapping. BackClickListener2 uses leftHandMode instead.
            activity.putPreferenceString("lhhabit", "left");
            activity.leftModelText.setText(activity.getString(R.string.right_hand_model));
            // setPages and notifyDataSetChanged must run after the reorder, or the pager would
            // show the old order at the new item index.
            activity.pageAdapter.setPages(activity.pageList);
            activity.pageAdapter.notifyDataSetChanged();
            activity.viewPager.setCurrentItem(activity.pageList.size() - (activity.pagePosition + 1));
        } else {
            activity.showCustomToast(activity.getString(R.string.read_right), 48, 0, 50, (int) activity.getResources().getDimension(R.dimen.read_left_toast));
            MobclickAgent.onEvent(activity, "portrait_click", "右手习惯");
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                imageView.setBackgroundResource(R.drawable.rightview);
            } else {
                imageView.setBackgroundResource(R.drawable.lrightview);
            }
            // restorePageOrder returns pageList to reading order, so pagePosition is then used
            // directly as the pager item.
            activity.restorePageOrder();
            activity.putPreferenceString("lhhabit", "right");
            activity.leftModelText.setText(activity.getString(R.string.left_hand_model));
            activity.pageAdapter.setPages(activity.pageList);
            activity.pageAdapter.notifyDataSetChanged();
            activity.viewPager.setCurrentItem(activity.pagePosition);
        }
        activity.readInfoLayout.addView(imageView);
        imageView.setOnClickListener(new OverlayRemoveClickListener(this, imageView));
    }
}
