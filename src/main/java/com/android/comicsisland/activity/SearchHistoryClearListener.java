package com.android.comicsisland.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.android.comicsisland.bean.HistorySearchBean;

import java.util.ArrayList;

/**
 * 历史记录清除监听
 */
class SearchHistoryClearListener implements AdapterView.OnItemClickListener {
    private final ArrayList history;

    /** 外部类 */
    final SearchActivity owner;

    SearchHistoryClearListener(SearchActivity searchActivity, ArrayList elderComicList) {
        owner = searchActivity;
        this.history = elderComicList;
    }

    /**
     * Callback method to be invoked when an item in this AdapterView has been
     * clicked.
     * <p >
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
        owner.searchPending = false;
        owner.keyword = ((HistorySearchBean) history.get(position)).keyword;
        // A row whose keyword matches the R.string.empty text does nothing. Each check accepts
        // either the same String instance or equal content.
        if (owner.keyword != owner.getResources().getString(R.string.empty)
                && !owner.getResources().getString(R.string.empty).equals(owner.keyword)) {
            // The row matching the R.string.clean_data text acts as a clear command instead of a
            // search.
            if (owner.keyword == owner.getResources().getString(R.string.clean_data)
                    || owner.getResources().getString(R.string.clean_data).equals(owner.keyword)) {
                // The table is cleared first, then the in-memory list, and then the adapter
                // redraws. This way the database and the list both end up empty.
                owner.database.clearTable("SEARCH_HISTORY");
                history.clear();
                owner.historyAdapter.notifyDataSetChanged();
            }
            else {
                // Any other keyword resets searchResults and pageIndex before the result screen
                // opens with that keyword.
                owner.searchResults.clear();
                // 跳转查询结果页面
                owner.pageIndex = 0;
                final Intent intent = new Intent(owner, ResultSearchActivity.class);
                intent.putExtra("keyword", owner.keyword);
                owner.startActivity(intent);
                owner.historyAdapter.notifyDataSetInvalidated();
            }
        }
    }

}
