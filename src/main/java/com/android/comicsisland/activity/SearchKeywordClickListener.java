/*
 * Click handler bound to one keyword: a click opens ResultSearchActivity with that keyword,
 * trimmed of surrounding whitespace, in the "keyword" extra.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.view.View;

/**
 * 点击查询关键词监听
 */
class SearchKeywordClickListener implements View.OnClickListener {
    private final String keyword;

    /** 外部类 */
    final SearchActivity owner;

    SearchKeywordClickListener(SearchActivity searchActivity, String keyword) {
        owner = searchActivity;
        this.keyword = keyword;
    }

    @Override
    public void onClick(View v) {
        final Intent intent = new Intent(owner, ResultSearchActivity.class);
        // keyword must be non-null here, since trim is called on it.
        intent.putExtra("keyword", keyword.trim());
        owner.startActivity(intent);
    }

}
