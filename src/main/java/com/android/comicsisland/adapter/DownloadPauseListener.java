/*
 * Pauses the entries of one download when its row's pause button is clicked. It reads the
 * BOOK_INFO rows for the bean's MID whose STATES is not 7 and sends their MID/CID pairs to the
 * download service with type 13. It then marks the row "5" and refreshes the adapter so the row
 * redraws as paused.
 */
package com.android.comicsisland.adapter;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcelable;
import android.view.View;
import android.view.View.OnClickListener;

import com.android.comicsisland.bean.DownloadBean;

import java.util.ArrayList;

class DownloadPauseListener implements OnClickListener{
	final DownloadAdapter2 owner;
	private final DownloadBean bean;
	private final int position;

	DownloadPauseListener(DownloadAdapter2 owner,DownloadBean bean, int position) {
		this.owner = owner;
		this.bean = bean;
		this.position = position;
	}
	@Override
	public void onClick(View v) {
		Cursor cursorInfo = null;
		// pauseList is shared with the start and retry listeners, so it is emptied before each
		// use.
		owner.pauseList.clear();
		try {
			String sqlInfo = "select * from BOOK_INFO where MID = "+ bean.getMID() + " and STATES <> 7";
			cursorInfo = owner.dbHelper.rawQuery(sqlInfo,null);
			cursorInfo.moveToFirst();
			// Visits each of the cursor's rows once, starting from the first; with no rows, an
			// empty list is still sent.
			for (int i = 0; i < cursorInfo.getCount(); i++) {
				ContentValues values = new ContentValues();
				values.put("MID", bean.getMID());
				values.put("CID", cursorInfo.getString(cursorInfo.getColumnIndex("CID")));
				owner.pauseList.add(values);
				cursorInfo.moveToNext();
			}
			Intent service=new Intent("com.android.comicsisland.download.DownloadService");
			service.putExtra("type", 13);
			// The cast holds because pauseList is created as an ArrayList and ContentValues is
			// Parcelable; setPackage keeps the intent inside this app.
			service.putParcelableArrayListExtra("pause_list", (ArrayList<? extends Parcelable>) owner.pauseList);
			service.setPackage(owner.context.getPackageName());
			owner.context.startService(service);
			// Updates the row at the captured position, which is this bean only if the list has
			// not changed since binding; the refresh then shows the start button.
			owner.items.get(position).STATUS = "5";
			owner.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursorInfo!=null) {
				cursorInfo.close();
			}
		}
	}
	
}
