/*
 * Checks whether a downloaded chapter folder holds as many files as the PAGE_INFO table says it
 * should. The expected count comes from a database query by book ID and chapter ID. The actual
 * count comes from listing the chapter folder under the saved download path. On a mismatch, a
 * non-cancelable dialog is shown on the given context.
 */
package com.android.comicsisland.downloadmamager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.util.Log;

import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.tools.Tools;

import java.io.File;

public class DMUtils {

	/**
	 * 判断某部漫画某话的实际图片数量是否正确（应有数量和实际数量是一致的）
	 * 
	 * @param context 上下文对象
	 * @param bookID 漫画ID
	 * @param partID 话ID
	 */
	public static boolean isPartActualFinish(Context context, String bookID, String partID) {
		// Stays false when context is null, when no PAGE_INFO row matches, when the folder is
		// missing, or when the counts differ; only equal counts set it true.
		boolean isFinish = false;
		if(context!=null){
			DatabaseOperator operator = DatabaseOperator.getInstance(context);
			operator.openDatabase();
			String sql = " select PAGESUM from PAGE_INFO where MID == ? and CID == ? limit 0, 1 ";
			Cursor cursor = operator.queryBySql(sql, new String[] { bookID, partID });
			if(cursor.getCount()!=0){
				cursor.moveToFirst();
				int theoreticalPages = cursor.getInt(cursor.getColumnIndex("PAGESUM"));
				cursor.close();
				
				// The folder is the download path plus book ID and part ID; e.g. book 12, part 5
				// under /sdcard/x gives /sdcard/x/12/5.
				String downloadPath = Tools.getSP(context, "DownloadPath", "path", "");
				downloadPath += "/" + bookID + "/" + partID;
				File file = new File(downloadPath);
				if(file.exists() && file.isDirectory()){
					// Counts every entry in the folder, subfolders included, so any extra file
					// also makes the counts differ.
					int realPages = file.listFiles().length;
					Log.d("xyz", "本话应有图片数："+theoreticalPages+"，实有图片数："+realPages+"  @@DMUtils");
					//有正确的isFinish应为 realPages == theoreticalPages
					if(theoreticalPages == realPages){
						isFinish = true;
					}else{
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder
						.setTitle("您下载的漫画无法阅读")
						.setMessage("可能是您修改了下载路径，或使用第三方工具不小心删除或修改了下载的漫画。")
						.setCancelable(false)
						.setNegativeButton("确定", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						AlertDialog alertDialog = builder.create();
						alertDialog.show();
					}
				}
			}else{
				cursor.close();
			}
		}
		return isFinish;
	}
}
