package com.quadelia.hfrecyleviewlib;

import android.view.ViewGroup;

/**
 * One item type of a multi-type list: the view type code of an item, the holder it is shown in and
 * how an item is bound to that holder.
 */
public abstract class ItemViewType<T, VH extends BaseViewHolder> {

	public abstract int getType(T t);

	public abstract BaseViewHolder buildHolder(ViewGroup parent);

	public abstract void bindDataToHolder(VH holder, T t, int position);
}
