/*
 * Supplies BubbleItemsFragment with the story list's address, item type, row label and tap action;
 * that base class fetches through BubbleApi and fills its rows. The address is rebuilt from the
 * fragment's arguments each time the view is made, Gson fills BubbleStory's public fields from the
 * answer's data array, and a tap records the story's title in the reading history.
 */
package com.peltario.comic.bubble.fragment;

import android.os.Bundle;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.peltario.comic.bubble.util.BubbleApi;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;

/**
 * The bubble stories of a category or special list (arguments categoryid, specialId, uid, type);
 * a story tapped goes into the reading history.
 */
public class BubbleListFragment extends BubbleItemsFragment<BubbleListFragment.BubbleStory> {

    /** A bubble story as listed. */
    public static class BubbleStory {
        public String id;
        public String title;
        public String intro;
        public String cover;
    }

    @Override
    protected String itemsUrl() {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        try {
            // Absent arguments become empty strings; categoryid and specialId are URL-encoded
            // while type goes in as given. Java always supports UTF-8, so the null return only
            // satisfies the checked exception.
            return BubbleApi.BASE_URL + "list?categoryid=" + URLEncoder.encode(args.getString("categoryid", ""), "UTF-8")
                    + "&specialid=" + URLEncoder.encode(args.getString("specialId", ""), "UTF-8")
                    + "&type=" + args.getString("type", "");
        } catch (java.io.UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    protected Type itemsType() {
        // The anonymous TypeToken subclass keeps the full List<BubbleStory> type, which Gson needs
        // to build BubbleStory objects rather than maps.
        return new TypeToken<List<BubbleStory>>() {}.getType();
    }

    @Override
    protected String itemLabel(BubbleStory story) {
        return story.title;
    }

    @Override
    protected void onItemTap(View view, BubbleStory story) {
        BubbleCategoryFragment.addHistory(view.getContext(), story.title);
    }
}
