package com.android.comicsisland.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over items of one type and one row layout; subclasses fill a row in initView and
 * find its views with getView(row, id), which keeps them with the row.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected List<T> list = new ArrayList<T>();

    /** The row layout. */
    public abstract int getContentView();

    /** Fills the row for the item at pos. */
    public abstract void initView(View view, int pos, ViewGroup parent);

    public void addList(List<T> items) {
        if (items != null) {
            list.addAll(items);
        }
    }

    public void cleanList() {
        list.clear();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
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
        }
        initView(convertView, position, parent);
        return convertView;
    }

    /** The view with this id in the row, looked up once and kept with the row. */
    @SuppressWarnings("unchecked")
    public View getView(View row, int id) {
        SparseArray<View> views = (SparseArray<View>) row.getTag();
        if (views == null) {
            views = new SparseArray<View>();
            row.setTag(views);
        }
        View view = views.get(id);
        if (view == null) {
            view = row.findViewById(id);
            views.put(id, view);
        }
        return view;
    }
}
