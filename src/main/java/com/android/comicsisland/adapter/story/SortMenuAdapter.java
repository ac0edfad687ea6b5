/*
 * Backs a ListView-style menu of group titles and marks one title as selected. setSelectedPosition
 * stores the index and redraws the rows. getView reuses recycled rows and sets each title's
 * selected state from that index.
 */
package com.android.comicsisland.adapter.story;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.comicsisland.activity.R;

import java.util.List;

/**
 * The groups of the book list screen's menu; the chosen one is selected.
 */
public class SortMenuAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> titles;
    /**
     * Starts at 0, so the first title shows as selected until another is chosen.
     */
    private int selectedPosition;

    public SortMenuAdapter(Context context, List<String> titles) {
        this.context = context;
        this.titles = titles;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Redraws the visible rows so the old selection is cleared and the new one is marked.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public String getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change if the titles list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and only a new row is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sort_menu, parent, false);
        }
        TextView titleView = (TextView) convertView.findViewById(R.id.sortMenu_title);
        titleView.setText(titles.get(position));
        // Set on every bind because a recycled row may still carry the selected state of another
        // title.
        titleView.setSelected(position == selectedPosition);
        return convertView;
    }
}
