package com.android.comicsisland.utils;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.entitys.BlogEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Community list helpers: user level badges, the big-V mark, refreshing posts after a change.
 */
public class UiUtils {

    /** The tab screen that is showing (its short class name). */
    public static String currentTab = "";

    private static int levelColor(String level) {
        int value = NumberUtils.toInt(level);
        if (value >= 10) {
            return Color.parseColor("#ff6600");
        } else if (value >= 5) {
            return Color.parseColor("#ff9900");
        }
        return Color.parseColor("#66ccff");
    }

    public static void setLevelStyle(String level, TextView view) {
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(levelColor(level));
    }

    public static void setLevelIcon(String level, TextView view) {
        setLevelStyle(level, view);
    }

    public static void setLevelBackground(String level, TextView view) {
        setLevelStyle(level, view);
    }

    /** The big-V mark shows for users of type "1" (verified) only. */
    public static void setUserTypeIcon(String userType, ImageView view) {
        view.setVisibility("1".equals(userType) ? View.VISIBLE : View.GONE);
    }

    /** The items without the given one. */
    public static String[] removeItem(String[] items, String item) {
        if (items == null) {
            return null;
        }
        List<String> kept = new ArrayList<String>();
        for (String each : items) {
            if (each != null && !each.equals(item)) {
                kept.add(each);
            }
        }
        return kept.toArray(new String[kept.size()]);
    }

    /** Redraws the posts after a change to one of them. */
    public static void refreshBlogItem(BlogEvent event, RecyclerView recyclerView, RecyclerView.Adapter<?> adapter) {
        adapter.notifyDataSetChanged();
    }

    public static void refreshBlogItems(BlogEvent event, RecyclerView recyclerView, RecyclerView.Adapter<?> adapter) {
        refreshBlogItem(event, recyclerView, adapter);
    }
}
