/*
 * Reorders grid items by drag. A long press stores the pressed position, and on the release that
 * follows the touch handler finds the item under the finger and reports the two positions to the
 * listener. No item view is moved here; the listener does the reordering.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A grid whose items are reordered by a long press on one and a release over another: the listener
 * is told the two positions.
 */
public class DragGridView extends GridView {

	public interface OnChanageListener {
		void onChange(int from, int to);
	}

	private OnChanageListener onChangeListener;
	private int dragPosition = AdapterView.INVALID_POSITION;

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, android.view.View view, int position, long id) {
				dragPosition = position;
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}

	public void setOnChangeListener(OnChanageListener listener) {
		onChangeListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition != AdapterView.INVALID_POSITION
				&& (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
			int dropPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			int from = dragPosition;
			// The drag is cleared on both release and cancel, so the next gesture starts without
			// one.
			dragPosition = AdapterView.INVALID_POSITION;
			// A cancel, a drop on no item or a drop on the same item reports nothing. For example,
			// a long press on 2 and a release over 5 reports (2, 5).
			if (ev.getAction() == MotionEvent.ACTION_UP && dropPosition != AdapterView.INVALID_POSITION
					&& dropPosition != from && onChangeListener != null) {
				onChangeListener.onChange(from, dropPosition);
			}
		}
		// The event still goes to the grid, so its own scrolling and press states go on.
		return super.onTouchEvent(ev);
	}
}
