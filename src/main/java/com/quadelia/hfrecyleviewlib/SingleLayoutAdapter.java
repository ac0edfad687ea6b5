package com.quadelia.hfrecyleviewlib;

/**
 * The one-layout adapter BaseSingleLayoutAdapter over any items, in RecyclerHolders: onCreateHolder
 * makes a row's holder, onBindItem binds an item to it.
 */
public abstract class SingleLayoutAdapter extends BaseSingleLayoutAdapter<Object, RecyclerHolder> {

    public SingleLayoutAdapter(int layoutResId) {
        super(layoutResId);
    }
}
