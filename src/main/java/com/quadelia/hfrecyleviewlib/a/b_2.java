package com.quadelia.hfrecyleviewlib.a;

import android.support.v7.widget.RecyclerView;

import com.quadelia.hfrecyleviewlib.utils.LayoutManagerHelper;

/**
 * The last row on screen of a list (LayoutManagerHelper under its short name).
 */
public class b_2 {

	public static int c(RecyclerView recyclerView) {
		return LayoutManagerHelper.findLastVisibleItemPosition(recyclerView);
	}
}
