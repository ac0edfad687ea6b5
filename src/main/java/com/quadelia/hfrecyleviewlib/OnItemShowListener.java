package com.quadelia.hfrecyleviewlib;

/**
 * Told when a list row is shown, with its holder and its data position.
 */
public interface OnItemShowListener {
	void onItemShow(BaseViewHolder holder, int dataPosition);
}
