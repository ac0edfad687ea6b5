package com.quadelia.hfrecyleviewlib;

/**
 * One row of a list of mixed rows: it names its row layout (which is also its view type) and fills
 * the row's views.
 */
public interface ListItem {
	int getLayoutId();

	void bindView(BaseViewHolder holder, int position);
}
