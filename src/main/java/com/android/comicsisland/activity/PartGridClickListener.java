/*
 * Click handler for one chapter cell in the download picker grid. A tap on a chapter already
 * queued only shows a toast. Otherwise the tap toggles the chapter in the activity's
 * selectedParts, keeps selectedCount and totalSize in step, and restyles the cell. The confirm
 * label turns red while at least one chapter is selected.
 */
package com.android.comicsisland.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.PartInfoBean;

import java.math.BigDecimal;

class PartGridClickListener implements View.OnClickListener {
    final DownInfoActivity.PartsAdapter owner;
    private final int position;

    PartGridClickListener(DownInfoActivity.PartsAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        TextView textView = (TextView) view;
        PartInfoBean partInfoBean = owner.parts.get(position);
        // SubscribeDialogConfirmListener adds each queued chapter's ID to downloadedIds, so queued
        // chapters cannot be picked again.
        if (owner.activity.downloadedIds.contains(partInfoBean.getPart_id())) {
            Toast.makeText(owner.context, owner.activity.getString(R.string.down_part), Toast.LENGTH_SHORT).show();
        } else if (owner.activity.selectedParts.contains(partInfoBean)) {
            owner.activity.selectedParts.remove(partInfoBean);
            owner.activity.selectedCount = owner.activity.selectedCount - 1;
            // Float.toString gives the total's short decimal form, so a total of 1.2f enters the
            // BigDecimal as 1.2 rather than its long binary expansion before the part size is
            // subtracted.
            BigDecimal bigDecimal = new BigDecimal(partInfoBean.getPartsize());
            BigDecimal bigDecimal2 = new BigDecimal(Float.toString(owner.activity.totalSize));
            owner.activity.totalSize = bigDecimal2.subtract(bigDecimal).floatValue();
            textView.setBackgroundResource(R.drawable.source_part_gridview_item_selecter);
            textView.setTextColor(Color.parseColor("#7a7878"));
            owner.activity.updateSelectedCount();
        } else {
            owner.activity.selectedParts.add(partInfoBean);
            owner.activity.selectedCount = owner.activity.selectedCount + 1;
            // Same decimal arithmetic as removal, adding the part size instead.
            BigDecimal bigDecimal = new BigDecimal(partInfoBean.getPartsize());
            BigDecimal bigDecimal2 = new BigDecimal(Float.toString(owner.activity.totalSize));
            owner.activity.totalSize = bigDecimal2.add(bigDecimal).floatValue();
            textView.setBackgroundResource(R.drawable.btn_part_selector);
            textView.setTextColor(Color.parseColor("#ffffff"));
            owner.activity.updateSelectedCount();
        }
        if (owner.activity.selectedParts.size() > 0) {
            owner.activity.downSureView.setTextColor(owner.activity.getResources().getColor(R.color.down_red));
        } else {
            owner.activity.downSureView.setTextColor(owner.activity.getResources().getColor(R.color.down_write_suer));
        }
        // Padding is set again after the background change, because setBackgroundResource can
        // replace padding with the drawable's own.
        textView.setPadding((int) owner.activity.getResources().getDimension(R.dimen.source_part_left_margin), 0, 0, 0);
    }
}
