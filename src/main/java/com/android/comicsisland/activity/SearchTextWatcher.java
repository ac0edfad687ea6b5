/*
 * Acts only once an edit has settled: the trimmed text goes to the owning search screen for
 * suggestions, or the suggestion list is hidden when nothing is left.
 */
package com.android.comicsisland.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * 查询输入监听: typed text asks for suggestions, an emptied field hides them.
 */
class SearchTextWatcher implements TextWatcher {
    /** 外部类 */
    final SearchActivity owner;

    SearchTextWatcher(SearchActivity searchActivity) {
        owner = searchActivity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Because of the trim, a field holding only spaces counts as empty, so " " hides the list
        // instead of asking for suggestions.
        String key = s.toString().trim();
        if (key.length() > 0) {
            owner.searchAssociate(key);
        } else {
            owner.associateListView.setVisibility(View.GONE);
        }
    }
}
