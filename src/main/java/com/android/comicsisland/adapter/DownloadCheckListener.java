/*
 * Records a row checkbox click in its bean and then recomputes the activity's select-all box,
 * which ends checked only when every item is selected.
 */
package com.android.comicsisland.adapter;

import android.view.View;
import android.widget.CheckBox;

/**
 * 下载项目复选框监听
 * */
class DownloadCheckListener implements View.OnClickListener {
	private final int position;
	final DownloadAdapter3 adapter;

	DownloadCheckListener(DownloadAdapter3 quickAdapter, int position) {
		this.adapter = quickAdapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// By the time onClick runs, the CheckBox has already toggled, so isChecked gives the new
		// state.
		if (((CheckBox) v).isChecked()) {
			adapter.downloadList.get(position).setSelectStates(1);
		} else {
			adapter.downloadList.get(position).setSelectStates(0);
		}
		// The box is set checked for each selected item until the first unselected one unchecks it
		// and ends the loop. An empty list leaves checkAll unchanged.
		for (int i = 0; i < adapter.downloadList.size(); i++) {
			if (adapter.downloadList.get(i).getSelectStates() == 0) {
				adapter.activity.checkAll.setChecked(false);
				break;
			} else {
				adapter.activity.checkAll.setChecked(true);
			}
		}
	}
}
