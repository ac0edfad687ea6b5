/*
 * Click handler for the select-all checkbox that copies its checked state onto every download
 * entry. It sets select state 1 when the box is checked and 0 when it is cleared, then redraws the
 * list.
 */
package com.android.comicsisland.activity;

import android.view.View;

class SelectAllListener implements View.OnClickListener {
    final DownloadManagementEditActivity owner;

    SelectAllListener(DownloadManagementEditActivity owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        try {
            if (owner.checkAll.isChecked()) {
                for (int i = 0; i < owner.adapter.downloadList.size(); i++) {
                    owner.adapter.downloadList.get(i).setSelectStates(1);
                }

                owner.adapter.notifyDataSetChanged();
            } else {
                for (int i = 0; i < owner.adapter.downloadList.size(); i++) {
                    owner.adapter.downloadList.get(i).setSelectStates(0);
                }

                owner.adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
