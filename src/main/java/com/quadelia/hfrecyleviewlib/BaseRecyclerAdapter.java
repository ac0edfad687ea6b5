package com.quadelia.hfrecyleviewlib;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over data items, between header views and footer views. A subclass fills a data
 * row (onBindData); its row layout is given to the constructor, or the subclass makes its own
 * holders (onCreateDataHolder). Item clicks report the adapter position: getDataPosition turns it
 * into the index of the data item.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
	private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE;
	private static final int TYPE_FOOTER_BASE = Integer.MIN_VALUE / 2;

	protected final List<T> data = new ArrayList<T>();
	protected int layoutId;
	private final List<View> headers = new ArrayList<View>();
	private final List<View> footers = new ArrayList<View>();
	private com.quadelia.hfrecyleviewlib.listener.OnItemClickListener onItemClickListener;

	/** Told when a data row is tapped, with its adapter position. */
	public interface OnItemClickListener extends com.quadelia.hfrecyleviewlib.listener.OnItemClickListener {
	}

	public BaseRecyclerAdapter() {
	}

	public BaseRecyclerAdapter(int layoutId) {
		this.layoutId = layoutId;
	}

	/** Fills the row of the data item at the given index. */
	protected abstract void onBindData(BaseViewHolder holder, T item, int dataPosition);

	/** Makes the holder of a data row: by default the row layout in a plain holder. */
	protected BaseViewHolder onCreateDataHolder(ViewGroup parent, int viewType) {
		return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
	}

	/** The view type of a data row (not negative). */
	protected int getDataViewType(int dataPosition) {
		return 0;
	}

	public void setOnItemClickListener(com.quadelia.hfrecyleviewlib.listener.OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	public void addHeaderView(View view) {
		headers.add(view);
		notifyDataSetChanged();
	}

	/** The first header view, or null. */
	public View getHeaderView() {
		return headers.isEmpty() ? null : headers.get(0);
	}

	public void addFooterView(View view) {
		footers.add(view);
		notifyDataSetChanged();
	}

	/** The first footer view, or null. */
	public View getFooterView() {
		return footers.isEmpty() ? null : footers.get(0);
	}

	public List<T> getData() {
		return data;
	}

	public void setData(List<? extends T> list) {
		data.clear();
		if (list != null) {
			data.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void addItem(T item) {
		data.add(item);
		notifyDataSetChanged();
	}

	public void addItems(List<? extends T> list) {
		if (list != null) {
			data.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void removeItem(int dataPosition) {
		if (dataPosition >= 0 && dataPosition < data.size()) {
			data.remove(dataPosition);
			notifyDataSetChanged();
		}
	}

	public void clearData() {
		data.clear();
		notifyDataSetChanged();
	}

	/** The data item at the given index, or null when there is none. */
	public T getItem(int dataPosition) {
		return dataPosition >= 0 && dataPosition < data.size() ? data.get(dataPosition) : null;
	}

	public int getDataCount() {
		return data.size();
	}

	/** The data index of an adapter position (headers come first). */
	public int getDataPosition(int adapterPosition) {
		return adapterPosition - headers.size();
	}

	public int getRealPosition(int adapterPosition) {
		return getDataPosition(adapterPosition);
	}

	public boolean isHeaderOrFooter(int adapterPosition) {
		int dataPosition = getDataPosition(adapterPosition);
		return dataPosition < 0 || dataPosition >= data.size();
	}

	@Override
	public int getItemCount() {
		return headers.size() + data.size() + footers.size();
	}

	@Override
	public int getItemViewType(int position) {
		if (position < headers.size()) {
			return TYPE_HEADER_BASE + position;
		}
		int dataPosition = position - headers.size();
		if (dataPosition < data.size()) {
			return getDataViewType(dataPosition);
		}
		return TYPE_FOOTER_BASE + dataPosition - data.size();
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + headers.size()) {
			return new BaseViewHolder(headers.get(viewType - TYPE_HEADER_BASE));
		}
		if (viewType >= TYPE_FOOTER_BASE && viewType < TYPE_FOOTER_BASE + footers.size()) {
			return new BaseViewHolder(footers.get(viewType - TYPE_FOOTER_BASE));
		}
		final BaseViewHolder holder = onCreateDataHolder(parent, viewType);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.OnItemClick(v, holder.getAdapterPosition());
				}
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position) {
		int dataPosition = getDataPosition(position);
		if (dataPosition >= 0 && dataPosition < data.size()) {
			onBindData(holder, data.get(dataPosition), dataPosition);
		}
	}
}
