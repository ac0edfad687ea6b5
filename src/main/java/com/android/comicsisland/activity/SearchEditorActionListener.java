package com.android.comicsisland.activity;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;
import com.umeng.analytics.MobclickAgent;

/**
 * 查询编辑框监听
 */
class SearchEditorActionListener implements TextView.OnEditorActionListener {
    /** 外部类 */
    final SearchActivity owner;

    SearchEditorActionListener(SearchActivity searchActivity) {
        owner = searchActivity;
    }

    /**
     * Called when an action is being performed.
     * @param v The view that was clicked.
     * @param actionId Identifier of the action. This will be either the
     *        identifier you supplied, or {@link EditorInfo#IME_NULL
     *        EditorInfo.IME_NULL} if being called due to the enter key being
     *        pressed.
     * @param event If triggered by an enter key, this is the event; otherwise,
     *        this is null.
     * @return Return true if you have consumed the action, else false.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;
        // Only the keyboard's search action is handled. The enter key (IME_NULL) and any other
        // action return false, so the default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            owner.keyword = owner.searchEdit.getText().toString();
            MobclickAgent.onEvent(owner, "search_click", owner.getString(R.string.search_soft));

            // An empty keyword shows a prompt and is not consumed. No result screen opens.
            if (owner.keyword == null || ("").equals(owner.keyword)) {
                result = false;
                Toast.makeText(owner, R.string.input_search, Toast.LENGTH_SHORT).show();
            }
            else {
                final InputMethodManager inputMethodManager = (InputMethodManager) owner
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager.isActive()) {
                    // getCurrentFocus() must be non-null here, because the keyboard is hidden
                    // through the focused view's window token.
                    inputMethodManager.hideSoftInputFromWindow(owner.getCurrentFocus().getWindowToken(), 0);
                }
                final Intent intent = new Intent(owner, ResultSearchActivity.class);
                intent.putExtra("keyword", owner.keyword);
                owner.startActivity(intent);
                // The action is reported as consumed only once the result screen has been started.
                result = true;
            }
        }
        return result;
    }

}
