package com.quadelia.hfrecyleviewlib;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page once the list is scrolled to its last row. A request is asked for once
 * until resetLoadState() says it is over (answered or failed).
 */
public abstract class LoadMoreListener extends RecyclerView.OnScrollListener {

    private boolean loading;

    public abstract void onLoadMore();

    public abstract void onRefresh();

    public void resetLoadState() {
        loading = false;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (loading || dy <= 0 || !(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        if (last >= layoutManager.getItemCount() - 1) {
            loading = true;
            onLoadMore();
        }
    }
}
