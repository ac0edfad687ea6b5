/*
 * Runs when its dialog button is pressed to remove a bookshelf entry. An advert entry is flagged
 * deleted, with a timestamp, in ADVERT_INFO and dropped from both shared lists. A book entry is
 * unsubscribed from its push topic and loses its history rows and cover image. Its downloads are
 * cancelled and its folder is deleted when the given cursor holds rows, and it is then deleted
 * from MY_COLLECTION. Both branches refresh the grid and show the empty view when nothing is left.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.android.comicsisland.bean.CollectionBean;
import com.android.comicsisland.tools.FileNameUtil;
import com.android.comicsisland.tools.NetworkState;
import com.android.comicsisland.tools.PrefsUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * AlertDialog的点击事件类.
 */
class DeleteCollectionClickListener implements DialogInterface.OnClickListener {
	/**
	 * position indexes NetworkState.collectionList and, for advert entries,
	 * NetworkState.advertList too. The cursor is closed here on both branches.
	 */
	final BookRackLongClickListener parent;
	private final int position;
	private final CollectionBean bean;
	private final Cursor cursor;
	private final String name;
	DeleteCollectionClickListener(BookRackLongClickListener parent, int position, CollectionBean bean, Cursor cursor, String name) {
		this.parent = parent;
		this.position = position;
		this.bean = bean;
		this.cursor = cursor;
		this.name = name;
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public void onClick(DialogInterface dialog, int button) {
		dialog.cancel();
		parent.activity.database.close();
		if (position < NetworkState.advertList.size() && bean.MID == 0) {
			ContentValues values = new ContentValues();
			values.put("ISDELETE", 1);
			// Stores the deletion time as text in year-month-day hour:minute:second form.
			values.put("DELETETIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			parent.activity.database.update("ADVERT_INFO", values, "ADID = " + NetworkState.advertList.get(position).id, null);
			System.out.println("名字＝＝＝＝"+ NetworkState.advertList.get(position).title);
			// Adverts occupy the same leading indexes in both lists, so the same position is
			// removed from each, and later entries shift down by one.
			NetworkState.advertList.remove(position);
			NetworkState.collectionList.remove(position);
			parent.activity.refreshList();
			if (NetworkState.collectionList.size() <= 0) {
				parent.activity.emptyView.setVisibility(View.VISIBLE);
				parent.activity.gridView.setVisibility(View.GONE);
				parent.activity.sortBar.setVisibility(View.GONE);
				parent.activity.loadingView.setVisibility(View.GONE);
			}
			cursor.close();
		} else {

			String mid_sql = "select MID from MY_COLLECTION where BIGMID = "
					+ NetworkState.collectionList.get(position).BIGMID;
			Cursor mid_cursor = parent.activity.database.rawQuery(mid_sql, null);
			if (mid_cursor.getCount() > 0) {
				mid_cursor.moveToNext();
				final String midString = mid_cursor.getString(mid_cursor.getColumnIndex("MID"));
				// Only the first MID row found for this BIGMID is used as the push topic to
				// unsubscribe.
				MiPushClient.unsubscribe(parent.activity, midString, null);
			}
			mid_cursor.close();
			// The ids are read here because the entry is removed from the list further down.
			String mid = String.valueOf(NetworkState.collectionList.get(position).getMID());
			String bigMid = String.valueOf(NetworkState.collectionList.get(position).getBIGMID());
			parent.activity.database.delete("MY_HISTORY", "bigMid=?", new String[]{bigMid});
			String imageName = FileNameUtil.getFileName(NetworkState.collectionList.get(position).getLOGOURL());
			// The cover copy is named from the logo URL and kept under VisitActivity on external
			// storage.
			File imageFile = new File(Environment.getExternalStorageDirectory() + "/VisitActivity/" + imageName);
			if (imageFile.exists()) {
				imageFile.delete();
			}
			if (cursor.getCount() > 0) {
				// Setting the package makes this an explicit intent for this app's download
				// service, sent with type 10 and the MID.
				Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
				intent.putExtra("type", 10);
				intent.putExtra("MID", mid);
				intent.setPackage(parent.activity.getPackageName());
				parent.activity.startService(intent);
				parent.activity.database.delete("BOOK_INFO", "BIGMID = " + bigMid , null);
				try{
				// The folder is the saved DownloadPath plus the BIGMID and "big": path P with
				// BIGMID 12 gives P/12big.
				final String folder_path = PrefsUtil.getPreferenceString(parent.activity, "DownloadPath", "path", "") + "/" + NetworkState.collectionList.get(position).getBIGMID() + "big"; 
				// Deleting on a new thread keeps a large folder from blocking the calling thread.
				new Thread(new DeleteFolderRunnable(this, folder_path)).start();
				}catch(Exception e){
					System.out.println("坑爹啊删除ＳＤ文件夹失败！！"+e);
					}
			}
			boolean isdeletesuccess = parent.activity.database.delete("MY_COLLECTION", "BIGMID=?", new String[]{bigMid});
			Cursor isNoFirst = parent.activity.database.rawQuery("select * from MY_COLLECTION where FIRST = 1 order by readtime desc", null);
			isNoFirst.moveToFirst();
			NetworkState.collectionList.remove(position);
			// When no MY_COLLECTION row has FIRST = 1, the empty view, toolbar and add-book button
			// are shown in place of the grid.
			if (isNoFirst.getCount() <= 0) {
				parent.activity.emptyView.setVisibility(View.VISIBLE);
				parent.activity.gridView.setVisibility(View.GONE);
				parent.activity.sortBar.setVisibility(View.GONE);
				parent.activity.loadingView.setVisibility(View.GONE);
				parent.activity.toolbarLayout.setVisibility(View.VISIBLE);
				parent.activity.addBookButton.setVisibility(View.VISIBLE);
			}
			isNoFirst.close();
			parent.activity.refreshList();
			// The toast joins the entry name with the deleted message and is shown only when the
			// delete reports success.
			if (isdeletesuccess) {
				Toast.makeText(
						parent.activity,
						name
								+ parent.activity.getResources().getString(R.string.bookrack_delect),
						Toast.LENGTH_SHORT).show();
			}
			cursor.close();

		}
	}
}
