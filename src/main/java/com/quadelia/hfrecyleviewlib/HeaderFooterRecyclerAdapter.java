package com.quadelia.hfrecyleviewlib;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A list of mixed rows (ListItems, each with its own layout) between header views and footer
 * views. Item clicks report the adapter position (getRealPosition turns it into the item's
 * index); the views registered with setChildClickListener carry the item's index as their tag.
 */
public class HeaderFooterRecyclerAdapter extends BaseRecyclerAdapter<ListItem> {
	private final SparseArray<View.OnClickListener> childClickListeners = new SparseArray<View.OnClickListener>();

	public void setItemClickListener(com.quadelia.hfrecyleviewlib.listener.OnItemClickListener listener) {
		setOnItemClickListener(listener);
	}

	public void setChildClickListener(int viewId, View.OnClickListener listener) {
		childClickListeners.put(viewId, listener);
	}

	public void setItems(List<? extends ListItem> list) {
		setData(list);
	}

	public void addAll(List<? extends ListItem> list) {
		addItems(list);
	}

	public void clear() {
		clearData();
	}

	/** A row's view type is its layout. */
	@Override
	protected int getDataViewType(int index) {
		return data.get(index).getLayoutId();
	}

	@Override
	protected BaseViewHolder onCreateDataHolder(ViewGroup parent, int viewType) {
		return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
	}

	@Override
	protected void onBindData(BaseViewHolder holder, ListItem item, int index) {
		item.bindView(holder, index);
		for (int i = 0; i < childClickListeners.size(); i++) {
			View child = holder.itemView.findViewById(childClickListeners.keyAt(i));
			if (child != null) {
				child.setTag(index);
				child.setOnClickListener(childClickListeners.valueAt(i));
			}
		}
	}
}
