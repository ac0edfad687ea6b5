/*
 * Starts one book's downloads. It refills the activity's shared taskList with a MID/CID entry for
 * each BOOK_INFO chapter of the book whose STATES is not 7. It then sends that list to the
 * download service as type 6 under add_downtask, sets the row's bean STATUS to 2 and refreshes the
 * list.
 */
package com.android.comicsisland.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcelable;
import android.view.View;

import com.android.comicsisland.bean.DownloadBean;

import java.util.ArrayList;

class StartDownloadClickListener implements View.OnClickListener {
	final DeleteBookActivity.BookAdapter owner;
	private final DownloadBean download;
	private final int index;

	StartDownloadClickListener(DeleteBookActivity.BookAdapter owner,
			DownloadBean download, int index){
		this.owner = owner;
		this.download = download;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		Cursor cursor = null;
		owner.activity.taskList.clear();
		try {
			cursor = owner.activity.dbHelper.rawQuery("select * from BOOK_INFO where MID = "
					+ download.getMID() + " and STATES <> 7", (String[]) null);
			// After moveToFirst, the loop advances once per row: 2 matching rows queue 2 chapters,
			// and 0 rows still send an empty add_downtask list.
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				ContentValues values = new ContentValues();
				values.put("MID", download.getMID());
				values.put(
						"CID",
						cursor.getString(cursor
								.getColumnIndex("CID")));
				// taskList belongs to the activity and is cleared at the start of every click, so
				// the list sent holds only this book's chapters.
				owner.activity.taskList.add(values);
				cursor.moveToNext();
			}
			Intent intent = new Intent(
					"com.android.comicsisland.download.DownloadService");
			intent.putExtra("type", 6);
			intent.putParcelableArrayListExtra("add_downtask",
					(ArrayList<? extends Parcelable>) owner.activity.taskList);
			intent.setPackage(owner.activity.getPackageName());
			owner.activity.startService(intent);
			owner.activity.downloadBeans.get(index).STATUS = "2";
			owner.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
