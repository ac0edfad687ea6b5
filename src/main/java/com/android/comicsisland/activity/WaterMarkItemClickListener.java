/*
 * Records the picked index on both the activity and the adapter and redraws the list so the
 * highlight moves. It then ends editing of the marks already placed and adds a new SingleTouchView
 * with that mark's icon to the canvas.
 */
package com.android.comicsisland.activity;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AdapterView;

import com.android.comicsisland.watermark.SingleTouchView;

/** Picking a mark highlights it and lays it over the picture as a new editable mark. */
class WaterMarkItemClickListener implements AdapterView.OnItemClickListener {
    final WaterMarkPortraitActivity activity;
    final WaterMarkPortraitActivity.WaterMarkAdapter adapter;

    WaterMarkItemClickListener(WaterMarkPortraitActivity activity, WaterMarkPortraitActivity.WaterMarkAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.selectedMark = position;
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
        // Runs before the new view is added, so the earlier marks stop being editable and the new
        // mark is not affected by this call.
        activity.disableEditing();
        SingleTouchView mark = new SingleTouchView(activity);
        mark.setImageBitamp(BitmapFactory.decodeResource(activity.getResources(), activity.markIcons[position]));
        activity.canvas.addView(mark);
    }
}
