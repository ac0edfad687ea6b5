/*
 * Shows a GridDataModel as a grid of text cells. The inner adapter reads the item count and the
 * items straight from whatever model is current. Replacing the model (setDataModel) or changing
 * items in place (updateDataModel) therefore only needs a change notice for the grid to redraw.
 * Every constructor installs the same adapter, so the grid always has one.
 */
package com.peltario.txtreaderlib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.peltario.txtreaderlib.grid.GridDataModel;
import com.peltario.txtreaderlib.grid.GridItem;

/**
 * A grid of GridItems: each cell shows the item's picture as its background, its label, and a
 * check mark while the item is selected.
 */
public class BookGridView extends GridView {

    /**
     * Starts with a new model so the adapter never reads null before setDataModel is called.
     */
    private GridDataModel dataModel = new GridDataModel();
    private final ItemAdapter adapter = new ItemAdapter();

    public BookGridView(Context context) {
        super(context);
        setAdapter(adapter);
    }

    public BookGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
    }

    public BookGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAdapter(adapter);
    }

    public void setDataModel(GridDataModel dataModel) {
        this.dataModel = dataModel;
        adapter.notifyDataSetChanged();
    }

    public GridDataModel getDataModel() {
        return dataModel;
    }

    /** Shows the items' changed state. */
    public void updateDataModel() {
        adapter.notifyDataSetChanged();
    }

    public void setColumnCount(int count) {
        setNumColumns(count);
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataModel.size();
        }

        @Override
        public Object getItem(int position) {
            return dataModel.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so an item's id changes when items before it are
            // added or removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell when it is a TextView and otherwise builds one. Every
            // property is set again below, so nothing from the cell's earlier item carries over.
            TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            // The cell height is 40dp in pixels, for example 80 px at a display density of 2.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
            cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            cell.setGravity(Gravity.CENTER);
            GridItem item = dataModel.get(position);
            cell.setBackground(item.image);
            CharSequence label = item.label == null ? "" : item.label;
            // A selected item's label gets a check mark in front, and a null label shows as empty
            // text.
            cell.setText(item.selected ? "\u2713 " + label : label);
            return cell;
        }
    }
}
