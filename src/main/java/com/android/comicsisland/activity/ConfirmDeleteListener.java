/*
 * Carries out a confirmed deletion. For each selected MID it sends the download service a type 10
 * request, drops matching beans from the activity's list, and deletes the book's local folder when
 * no BOOK_INFO row still has its BIGMID. Afterwards it sends type 11, clears the selection and
 * refreshes the list and the select-all label.
 */
package com.android.comicsisland.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import com.android.comicsisland.tools.PrefsUtil;

import java.io.File;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
	final DeleteBookActivity activity;

	ConfirmDeleteListener(DeleteBookActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		for (int i = 0; i < activity.selectedMids.size(); i++) {
			Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
			intent.setPackage(activity.getPackageName());
			intent.putExtra("type", 10);
			intent.putExtra("MID", activity.selectedMids.get(i));
			activity.startService(intent);
			for (int j = 0; j < activity.downloadBeans.size(); j++) {
				String bigbookid = activity.downloadBeans.get(j).getBIGBOOKID();
				// A bean matches either by identity or by equals on the MID string.
				if (activity.downloadBeans.get(j).getMID() == activity.selectedMids.get(i)
						|| activity.downloadBeans.get(j).getMID().equals(activity.selectedMids.get(i))) {
					activity.downloadBeans.remove(j);
					String sql = "select * from BOOK_INFO where BIGMID = "+ bigbookid;
					Cursor cursor = activity.dbHelper.rawQuery(sql, (String[]) null);
					// The folder is deleted only when the query returns zero rows; for example,
					// with DownloadPath p and bigbookid 42 the path is p/42big/.
					if (cursor.getCount() <= 0) {
						// 删除本地文件
						String downloadPath = PrefsUtil.getString(activity, "DownloadPath","path", "");
						File filecombig = new File(downloadPath + "/"+ bigbookid + "big" + "/");
						PrefsUtil.deleteFile(filecombig);
					}
					// The cursor is closed whether or not the folder was deleted.
					cursor.close();
				}
			}
		}
		Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
		intent.setPackage(activity.getPackageName());
		intent.putExtra("type", 11);
		activity.startService(intent);
		activity.selectedMids.clear();
		activity.adapter.notifyDataSetChanged();
		activity.selectAllView.setText(activity.getResources().getString(R.string.selectall));
	}
}
