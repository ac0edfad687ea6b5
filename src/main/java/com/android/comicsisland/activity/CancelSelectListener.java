/*
 * Dialog handler that cancels a multi-selection: it empties the selected MIDs, sets every download
 * bean's select state to 0, restores the select-all label, dismisses the dialog and refreshes the
 * list.
 */
package com.android.comicsisland.activity;

import android.content.DialogInterface;

class CancelSelectListener implements DialogInterface.OnClickListener {
	final DeleteBookActivity activity;

	CancelSelectListener(DeleteBookActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.selectedMids.clear();
		for (int i = 0; i < activity.downloadBeans.size(); i++) {
			activity.downloadBeans.get(i).setSelectStates(0);
		}
		activity.selectAllView.setText(activity.getResources().getString(R.string.selectall));
		dialog.dismiss();
		activity.adapter.notifyDataSetChanged();
	}
}
