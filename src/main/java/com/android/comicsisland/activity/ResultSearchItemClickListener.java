package com.android.comicsisland.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * 查询列表点击监听
 */
class ResultSearchItemClickListener implements AdapterView.OnItemClickListener {
    /** 外部类 */
    final ResultSearchActivity owner;

    ResultSearchItemClickListener(ResultSearchActivity resultSearchActivity) {
        owner = resultSearchActivity;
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
        // A type of "1" or "2", or any non-empty selector, means the rows come from searchResults.
        // Otherwise they come from historyList. Both branches open BookDetailActivity with the id
        // under the same bigBookId key.
        if (owner.type != null && (owner.type.equals("1") || owner.type.equals("2"))|| (owner.selector != null && !"".equals(owner.selector))) {
            // A position beyond searchResults, or an item without a bigbook_id, opens nothing.
            if (position < owner.searchResults.size() && owner.searchResults.get(position).bigbook_id != null) {
                final Intent intent = new Intent(owner, BookDetailActivity.class);
                intent.putExtra("bigBookId", owner.searchResults.get(position).bigbook_id);
                owner.startActivity(intent);
            }
        }
        else {
            // A position beyond historyList, or an entry with a null id, opens nothing.
            if (position < owner.historyList.size() && owner.historyList.get(position).id != null) {
                final Intent intent = new Intent(owner, BookDetailActivity.class);
                intent.putExtra("bigBookId", owner.historyList.get(position).id);
                owner.startActivity(intent);
            }
        }
    }

}
