package com.android.comicsisland.waterfall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * The base of the waterfall list: a view group whose children come from an adapter, with an item
 * click listener.
 */
public abstract class PLA_AdapterView<T extends Adapter> extends ViewGroup {
	private c_2 onItemClickListener;

	/** Told when an item is clicked. */
	public interface c_2 {
		void a(PLA_AdapterView<?> parent, View view, int position, long id);
	}

	public PLA_AdapterView(Context context) {
		super(context);
	}

	public PLA_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	public void setOnItemClickListener(c_2 listener) {
		this.onItemClickListener = listener;
	}

	public boolean performItemClick(View view, int position, long id) {
		if (onItemClickListener == null) {
			return false;
		}
		onItemClickListener.a(this, view, position, id);
		return true;
	}
}
