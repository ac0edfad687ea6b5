package com.quadelia.hfrecyleviewlib;

/**
 * The header-and-footer list adapter: BaseRecyclerAdapter under the name these lists use.
 */
public abstract class HFRecyclerAdapter<T> extends BaseRecyclerAdapter<T> {

	/** Told when a data row is tapped, with its adapter position. */
	public interface OnItemClickListener extends com.quadelia.hfrecyleviewlib.listener.OnItemClickListener {
	}

	public HFRecyclerAdapter() {
	}

	public HFRecyclerAdapter(int layoutId) {
		super(layoutId);
	}
}
