package com.quadelia.hfrecyleviewlib.listener;

import android.view.View;

/**
 * Told when a row of a list is tapped: the row's view and its position in the adapter.
 */
public interface OnItemClickListener {
	void OnItemClick(View view, int position);
}
