package com.quadelia.hfrecyleviewlib;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows all use one layout, with footer views after them: onCreateHolder(View)
 * makes the holder for an inflated row, onBindItem(holder, item, position) binds an item to it,
 * setData(list) sets the items and addFooterView(view) adds a footer.
 */
public abstract class BaseSingleLayoutAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<BaseViewHolder> {

    private static final int TYPE_FOOTER_BASE = Integer.MIN_VALUE;

    private final int layoutResId;
    private final List<T> items = new ArrayList<T>();
    private final List<View> footers = new ArrayList<View>();

    public BaseSingleLayoutAdapter(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public abstract VH onCreateHolder(View view);

    public abstract void onBindItem(VH holder, T item, int position);

    public void setData(List<? extends T> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    /** The item at index among the items (footers not counted). */
    protected T itemAt(int index) {
        return items.get(index);
    }

    public void addFooterView(View footer) {
        footers.add(footer);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? 0 : TYPE_FOOTER_BASE + position - items.size();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 0) {
            return new BaseViewHolder(footers.get(viewType - TYPE_FOOTER_BASE));
        }
        return onCreateHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (position < items.size()) {
            onBindItem((VH) holder, items.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size() + footers.size();
    }
}
