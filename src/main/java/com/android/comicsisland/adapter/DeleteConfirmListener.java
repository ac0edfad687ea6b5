/*
 * Runs when the adapter's delete dialog is confirmed. It asks the download service (type 4, with
 * MID and CID) to drop one chapter, then removes that row. When the list becomes empty, it asks
 * the service to clean up the comic (type 10). It also deletes the big-id folder if no BOOK_INFO
 * row still references that big id.
 */
package com.android.comicsisland.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import com.android.comicsisland.tools.PrefsUtil;

import java.io.File;

class DeleteConfirmListener implements DialogInterface.OnClickListener{
	private final int position;
	final DownloadAdapter3 adapter;
	DeleteConfirmListener(DownloadAdapter3 quickAdapter, int position) {
		this.adapter = quickAdapter;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		// mid and bigbookid are read before the row is removed, because the cleanup below still
		// needs them.
		String mid = adapter.downloadList.get(position).getMID();
		String bigbookid = adapter.downloadList.get(position).getBIGBOOKID();
		Intent i = new Intent("com.android.comicsisland.download.DownloadService");
		i.putExtra("type", 4);
		i.putExtra("MID", adapter.downloadList.get(position).getMID());
		i.putExtra("CID", adapter.downloadList.get(position).getCID());		
		// setPackage limits the action-string intent to this app's own service.
		i.setPackage(adapter.activity.getPackageName());
		adapter.activity.startService(i);
		adapter.downloadList.remove(position);
		adapter.notifyDataSetChanged();
		if(adapter.downloadList.isEmpty()){
			//列表已空，通知下载服务清理该漫画
			Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
			intent.putExtra("type", 10);
			intent.putExtra("MID", mid);
			intent.setPackage(adapter.activity.getPackageName());
			adapter.activity.startService(intent);
			//查询BOOK_INFO表中同一大id的记录
			String sql2 = "select * from BOOK_INFO where BIGMID = ?";
			Cursor cur2 = adapter.dbHelper.rawQuery(sql2, new String[] { bigbookid });
			//没有同一大id的记录时，删除该大id的下载文件夹
			if(cur2.getCount()<=0){
				String fileroot = PrefsUtil.getPreferenceString(adapter.activity, "DownloadPath", "path", "");					
				// For example, root "/sdcard/dl" with big id "12" gives "/sdcard/dl/12big/".
				String path2 = fileroot+"/"+bigbookid+"big"+"/";
				PrefsUtil.deleteDirectory(new File(path2));
			}
			cur2.close();
		}
		
	}

}
