package com.android.comicsisland.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * 排行点击监听
 */
class SearchTabItemClickListener implements AdapterView.OnItemClickListener {
    /** 外部类 */
    final SearchActivity owner;

    SearchTabItemClickListener(SearchActivity searchActivity) {
        owner = searchActivity;
    }

    /**
     * Callback method to be invoked when an item in this AdapterView has been
     * clicked.
     * <p>
     * Implementers can call getItemAtPosition(position) if they need to access
     * the data associated with the selected item.
     * @param parent The AdapterView where the click happened.
     * @param view The view within the AdapterView that was clicked (this will
     *        be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions beyond searchResults, or items without an id, leave the tabs unchanged.
        // currentTab and lastTab are static, so TabSelectActivity sees the choice without any
        // intent extra.
        if (position < owner.searchResults.size() && owner.searchResults.get(position).id != null) {
            TabSelectActivity.currentTab = owner.searchResults.get(position).id;
            TabSelectActivity.lastTab = owner.searchResults.get(position).name;
        }
    }

}
