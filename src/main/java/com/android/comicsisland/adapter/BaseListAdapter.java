package com.android.comicsisland.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.comicsisland.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of items: a subclass names its row layout (getContentView) and fills
 * a row (initView), and may size each new row (setLayoutParams); getView(row, id) finds a view
 * of the row once and keeps it with the row.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected List<T> list = new ArrayList<T>();

	public abstract int getContentView();

	public abstract void initView(View view, int position, ViewGroup parent);

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(getContentView(), parent, false);
			setLayoutParams(convertView);
		}
		initView(convertView, position, parent);
		return convertView;
	}

	/** Called once for each new row view; a subclass may size the row here. */
	public void setLayoutParams(View convertView) {
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V getView(View view, int id) {
		SparseArray<View> views = (SparseArray<View>) view.getTag(R.id.base_list_adapter_views);
		if (views == null) {
			views = new SparseArray<View>();
			view.setTag(R.id.base_list_adapter_views, views);
		}
		View child = views.get(id);
		if (child == null) {
			child = view.findViewById(id);
			views.put(id, child);
		}
		return (V) child;
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list == null ? new ArrayList<T>() : list;
		notifyDataSetChanged();
	}

	public void addList(List<T> more) {
		if (more != null) {
			list.addAll(more);
		}
		notifyDataSetChanged();
	}

	/** Puts items before the others (e.g. replies set on top). */
	public void addTopList(List<T> top) {
		list.addAll(0, top);
		notifyDataSetChanged();
	}

	public void addItem(T item) {
		list.add(item);
		notifyDataSetChanged();
	}

	public void removeItem(int position) {
		list.remove(position);
		notifyDataSetChanged();
	}

	public void cleanList() {
		list.clear();
		notifyDataSetChanged();
	}
}
