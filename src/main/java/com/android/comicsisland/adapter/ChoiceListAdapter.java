package com.android.comicsisland.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The choices a pay sheet offers (list), of which one is selected (checked); a subclass fills the
 * list and draws a choice.
 */
public abstract class ChoiceListAdapter<T> extends BaseAdapter {

    public final List<T> list = new ArrayList<T>();

    /** Whether the choice is the selected one. */
    protected abstract boolean isChecked(T choice);

    /** The position of the selected choice (0 when none is). */
    public int getSelectedPosition() {
        for (int i = 0; i < list.size(); i++) {
            if (isChecked(list.get(i))) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
