package com.quadelia.hfrecyleviewlib;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadelia.hfrecyleviewlib.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of mixed rows (ListItems, each with its own layout) between header views and footer
 * views. Item clicks report the adapter position (getRealPosition turns it into the item's
 * index); the views registered with setChildClickListener carry the item's index as their tag.
 */
public class HeaderFooterRecyclerAdapter extends RecyclerView.Adapter<c_2> {
	private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE;
	private static final int TYPE_FOOTER_BASE = Integer.MIN_VALUE / 2;

	protected final List<ListItem> items = new ArrayList<ListItem>();
	private final List<View> headers = new ArrayList<View>();
	private final List<View> footers = new ArrayList<View>();
	private final SparseArray<View.OnClickListener> childClickListeners = new SparseArray<View.OnClickListener>();
	private OnItemClickListener itemClickListener;

	public void setItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setChildClickListener(int viewId, View.OnClickListener listener) {
		childClickListeners.put(viewId, listener);
	}

	public void addHeaderView(View view) {
		headers.add(view);
		notifyDataSetChanged();
	}

	public void addFooterView(View view) {
		footers.add(view);
		notifyDataSetChanged();
	}

	/** The first footer view, or null. */
	public View getFooterView() {
		return footers.isEmpty() ? null : footers.get(0);
	}

	public void setItems(List<? extends ListItem> list) {
		items.clear();
		if (list != null) {
			items.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void addAll(List<? extends ListItem> list) {
		if (list != null) {
			items.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	/** The item at the given index, or null when there is none. */
	public ListItem getItem(int index) {
		return index >= 0 && index < items.size() ? items.get(index) : null;
	}

	/** The item index of an adapter position (headers come first). */
	public int getRealPosition(int adapterPosition) {
		return adapterPosition - headers.size();
	}

	@Override
	public int getItemCount() {
		return headers.size() + items.size() + footers.size();
	}

	@Override
	public int getItemViewType(int position) {
		if (position < headers.size()) {
			return TYPE_HEADER_BASE + position;
		}
		int index = position - headers.size();
		if (index < items.size()) {
			return items.get(index).getLayoutId();
		}
		return TYPE_FOOTER_BASE + index - items.size();
	}

	@Override
	public c_2 onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + headers.size()) {
			return new c_2(headers.get(viewType - TYPE_HEADER_BASE));
		}
		if (viewType >= TYPE_FOOTER_BASE && viewType < TYPE_FOOTER_BASE + footers.size()) {
			return new c_2(footers.get(viewType - TYPE_FOOTER_BASE));
		}
		final c_2 holder = new c_2(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.OnItemClick(v, holder.getAdapterPosition());
				}
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(c_2 holder, int position) {
		int index = getRealPosition(position);
		if (index < 0 || index >= items.size()) {
			return;
		}
		items.get(index).bindView(holder, index);
		for (int i = 0; i < childClickListeners.size(); i++) {
			View child = holder.itemView.findViewById(childClickListeners.keyAt(i));
			if (child != null) {
				child.setTag(index);
				child.setOnClickListener(childClickListeners.valueAt(i));
			}
		}
	}
}
