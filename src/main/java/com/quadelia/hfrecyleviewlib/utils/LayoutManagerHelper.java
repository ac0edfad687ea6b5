/*
 * Returns the highest adapter position on screen for linear, grid and staggered grid managers. It
 * returns RecyclerView.NO_POSITION for any other manager or when none is set. The two other
 * methods only forward to it.
 */
package com.quadelia.hfrecyleviewlib.utils;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Answers, whatever layout manager a list uses, which is the last row on screen.
 */
public class LayoutManagerHelper {

	public static int findLastVisibleItemPosition(RecyclerView recyclerView) {
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		// GridLayoutManager extends LinearLayoutManager, so one cast serves both.
		if (layoutManager instanceof GridLayoutManager || layoutManager instanceof LinearLayoutManager) {
			return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
		}
		if (layoutManager instanceof StaggeredGridLayoutManager) {
			// A staggered grid reports one last position per span, and the largest is taken: spans
			// ending at 7, 9 and 8 give 9.
			int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
			// Starting at NO_POSITION keeps the result at -1 when no span shows a row.
			int last = RecyclerView.NO_POSITION;
			for (int position : positions) {
				last = Math.max(last, position);
			}
			return last;
		}
		return RecyclerView.NO_POSITION;
	}

	public static int getLastVisibleItemPosition(RecyclerView recyclerView) {
		return findLastVisibleItemPosition(recyclerView);
	}

	public static int getLastVisiblePosition(RecyclerView recyclerView) {
		return findLastVisibleItemPosition(recyclerView);
	}
}
