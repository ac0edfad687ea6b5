package com.quadelia.hfrecyleviewlib;

import android.support.v7.widget.RecyclerView;

/**
 * Watches a list scroll: when it has been scrolled to its end a() is called, when scrolled back to
 * its top b(). Once called it waits until d() says the load it started is over.
 */
public abstract class q extends RecyclerView.OnScrollListener {
	private boolean loading;

	/** The list reached its end. */
	public abstract void a();

	/** The list reached its top. */
	public abstract void b();

	/** The load started from a() or b() is over: the next end or top may start another. */
	public void d() {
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
			a();
		} else if (dy < 0 && !recyclerView.canScrollVertically(-1)) {
			loading = true;
			b();
		}
	}
}
