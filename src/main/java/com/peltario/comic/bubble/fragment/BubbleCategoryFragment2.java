/*
 * Lists bubble story categories by name through the base items fragment and opens a category's
 * stories when one is tapped.
 */
package com.peltario.comic.bubble.fragment;

import android.content.Intent;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.peltario.comic.bubble.BubbleSectionDetailActivity;
import com.peltario.comic.bubble.util.BubbleApi;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The bubble story categories; one tapped opens its stories.
 */
public class BubbleCategoryFragment2 extends BubbleItemsFragment<BubbleCategoryFragment2.BubbleCategory> {

    /** A bubble story category. */
    public static class BubbleCategory {
        public String id;
        public String name;
    }

    @Override
    protected String itemsUrl() {
        // The categories list is fetched from the bubble API's base address.
        return BubbleApi.BASE_URL + "categories";
    }

    @Override
    protected Type itemsType() {
        // The anonymous TypeToken subclass keeps the generic List of BubbleCategory type, which
        // Gson needs to build typed elements.
        return new TypeToken<List<BubbleCategory>>() {}.getType();
    }

    @Override
    protected String itemLabel(BubbleCategory category) {
        return category.name;
    }

    @Override
    protected void onItemTap(View view, BubbleCategory category) {
        Intent intent = new Intent(view.getContext(), BubbleSectionDetailActivity.class);
        intent.putExtra("categoryid", category.id);
        // Passes the category id, the page's uid and the category name as the title to the detail
        // screen.
        intent.putExtra("uid", uid);
        intent.putExtra("title", category.name);
        startActivity(intent);
    }
}
