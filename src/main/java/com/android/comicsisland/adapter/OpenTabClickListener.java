/*
 * Switches the main tab screen to its search tab when the bookrack's trailing cell is tapped.
 */
package com.android.comicsisland.adapter;

import android.view.View;

import com.android.comicsisland.activity.TabSelectActivity;

class OpenTabClickListener implements View.OnClickListener {
    final BookrackAdapter adapter;

    OpenTabClickListener(BookrackAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        TabSelectActivity.selectTab(TabSelectActivity.searchTag);
    }
}
