package com.quadelia.hfrecyleviewlib;

import android.support.v7.widget.GridLayoutManager;

/**
 * Gives the header and footer rows of a grid the whole width; data rows take one column.
 */
public class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private BaseRecyclerAdapter<?> adapter;
    private GridLayoutManager layoutManager;

    public void setAdapter(BaseRecyclerAdapter<?> adapter) {
        this.adapter = adapter;
    }

    public void setLayoutManager(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        return adapter != null && layoutManager != null && adapter.isHeaderOrFooter(position) ? layoutManager.getSpanCount() : 1;
    }
}
