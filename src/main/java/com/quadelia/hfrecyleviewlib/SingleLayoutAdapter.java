package com.quadelia.hfrecyleviewlib;

import android.view.View;

/**
 * The one-layout adapter k under its plain names: onCreateHolder makes a row's holder, onBindItem
 * binds an item to it.
 */
public abstract class SingleLayoutAdapter extends k<Object, RecyclerHolder> {

    public SingleLayoutAdapter(int layoutResId) {
        super(layoutResId);
    }

    public abstract RecyclerHolder onCreateHolder(View view);

    public abstract void onBindItem(RecyclerHolder holder, Object item, int position);

    public void setData(java.util.List<?> data) {
        e(data);
    }

    @Override
    public RecyclerHolder b(View view) {
        return onCreateHolder(view);
    }

    @Override
    public void a(RecyclerHolder holder, Object item, int position) {
        onBindItem(holder, item, position);
    }
}
