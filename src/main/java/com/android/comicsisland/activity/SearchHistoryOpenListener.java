package com.android.comicsisland.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.android.comicsisland.bean.HistorySearchBean;
import com.android.comicsisland.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * 历史查询打开监听
 */
class SearchHistoryOpenListener implements AdapterView.OnItemClickListener {
    private final ArrayList history;

    /** 外部类 */
    final SearchActivity owner;

    SearchHistoryOpenListener(SearchActivity searchActivity, ArrayList elderComicList) {
        owner = searchActivity;
        this.history = elderComicList;
    }

    /**
     * Callback method to be invoked when an item in this AdapterView has been
     * clicked.
     * @param parent The AdapterView where the click happened.
     * @param view The view within the AdapterView that was clicked (this will
     *        be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // These rows supply name, not keyword. The row matching the R.string.empty text is
        // ignored.
        owner.keyword = ((HistorySearchBean) history.get(position)).name;

        if (!owner.getResources().getString(R.string.empty).equals(owner.keyword)) {
            owner.searchPending = false;
            owner.searchEdit.setText(owner.keyword);
            owner.searchResults.clear();
            owner.pageIndex = 0;
            // 保存历史记录
            String selectionStr = "select keyword from SEARCH_HISTORY where keyword=?";
            Cursor selectionCursor = owner.database.rawQuery(selectionStr, new String[] { owner.keyword });
            try {
                if (selectionCursor.getCount() == 0) {
                    final ContentValues contentValues = new ContentValues();
                    contentValues.put("keyword", owner.keyword);
                    contentValues.put("keytype", owner.searchType);
                    // The new row records keytype from searchType and the search time as formatted
                    // by CommonUtils.formatDate.
                    contentValues.put("searchtime", CommonUtils.formatDate(new Date()));
                    owner.database.insert(owner.historyTable, contentValues);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed whether the insert succeeds, is skipped or throws.
                if (selectionCursor != null) {
                    selectionCursor.close();
                }
            }
            // 跳转查询结果页面

            final Intent intent = new Intent(owner, ResultSearchActivity.class);
            intent.putExtra("keyword", owner.keyword);
            owner.startActivity(intent);
            // associateListView is hidden right after the result screen starts.
            owner.associateListView.setVisibility(View.GONE);
        }
    }

}
