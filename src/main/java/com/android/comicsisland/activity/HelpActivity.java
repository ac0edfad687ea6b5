/*
 * Builds a four-page help pager: onCreate inflates each page into pageViews, which
 * HelpPagerAdapter reads, and wires the fourth page's enter button to HelpCloseListener. That
 * button leads to close, which writes the "FirstEnter" flag through SpUtils, opens
 * TabSelectActivity and finishes this activity.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.android.comicsisland.prefs.SpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Help pages shown on the first start; the last page's button closes them and opens the main tabs.
 */
public class HelpActivity extends BaseActivity {
    public List<View> pageViews = new ArrayList<View>();
    /**
     * Holds four drawables, one for each of the four pages added to pageViews in onCreate, in the
     * same order.
     */
    public int[] pageBackgrounds = {R.drawable.help1, R.drawable.help2, R.drawable.help3, R.drawable.help4};
    public int currentPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        LayoutInflater inflater = LayoutInflater.from(this);
        pageViews.add(inflater.inflate(R.layout.layout_help1, null));
        pageViews.add(inflater.inflate(R.layout.layout_help2, null));
        pageViews.add(inflater.inflate(R.layout.layout_help3, null));
        // The last page is kept in a local so its enter button can be wired before the page is
        // added to the list.
        View lastPage = inflater.inflate(R.layout.layout_help4, null);
        lastPage.findViewById(R.id.enter).setOnClickListener(new HelpCloseListener(this));
        pageViews.add(lastPage);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new HelpPagerAdapter(this));
    }

    public void close() {
        // Writes false for the "isFirst1806" entry under "FirstEnter" before leaving, so the flag
        // is stored even if the tab screen fails to open.
        SpUtils.put(this, "FirstEnter", "isFirst1806", false);
        Intent intent = new Intent(this, TabSelectActivity.class);
        intent.putExtra("from", 0);
        startActivity(intent);
        // Finishing removes the help pages from the back stack, so pressing back on the tabs does
        // not return here.
        finish();
    }
}
