package com.quadelia.hfrecyleviewlib;

import android.support.v7.widget.RecyclerView;

/**
 * Watches a list scroll: when it has been scrolled to its end onScrolledToEnd() is called, when
 * scrolled back to its top onScrolledToTop(). Once called it waits until resetLoadState() says the
 * load it started is over.
 */
public abstract class ScrollEdgeListener extends RecyclerView.OnScrollListener {
	private boolean loading;

	/** The list reached its end. */
	public abstract void onScrolledToEnd();

	/** The list reached its top. */
	public abstract void onScrolledToTop();

	/** The load that an end or top started is over: the next end or top may start another. */
	public void resetLoadState() {
		loading = false;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		if (loading || dy == 0) {
			return;
		}
		if (dy > 0 && !recyclerView.canScrollVertically(1)) {
			loading = true;
			onScrolledToEnd();
		} else if (dy < 0 && !recyclerView.canScrollVertically(-1)) {
			loading = true;
			onScrolledToTop();
		}
	}
}
