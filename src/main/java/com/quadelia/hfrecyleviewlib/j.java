package com.quadelia.hfrecyleviewlib;

import android.view.View;

import java.util.List;

/**
 * The mixed-row list adapter (HeaderFooterRecyclerAdapter) under its short names.
 */
public class j extends HeaderFooterRecyclerAdapter {

	/** Sets the row click listener. */
	public void a(BaseViewHolder.OnItemClickListener listener) {
		setItemClickListener(listener);
	}

	/** Sets the click listener of the views with the given id in every row. */
	public void b(int viewId, View.OnClickListener listener) {
		setChildClickListener(viewId, listener);
	}

	/** The row at the given index. */
	public ListItem c(int index) {
		return getItem(index);
	}

	/** The row index of an adapter position. */
	public int d(int adapterPosition) {
		return getRealPosition(adapterPosition);
	}

	/** Removes all rows. */
	public void d() {
		clear();
	}

	/** Replaces the rows. */
	public void e(List<? extends ListItem> list) {
		setItems(list);
	}

	/** The footer view. */
	public View g() {
		return getFooterView();
	}

	/** Adds a footer view. */
	public void h(View view) {
		addFooterView(view);
	}
}
