/*
 * Reads and writes per-user auto-buy settings for story books in the STORY_AUTO_BUY_NEXT table,
 * with rows matched on BOOKID and USERID. updateAutoBuyState inserts or updates a row, isAutoBuy
 * and hasAutoBuyState look one up, and getAutoBuyBookList lists all rows for a user. Every method
 * closes its cursor in finally.
 */
package com.android.comicsisland.story.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.comicsisland.bean.AutoBuyBookBean;
import com.android.comicsisland.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作
 */
public class StoryBookDbOperator {
	/**
	 * 
	 * @Description: 是否自动购买
	 */
	public static boolean isAutoBuy(DatabaseHelper dbo, String bigbookid,String userId) {
		// True if any matching row has OPENAUTO equal to 1; no row or a query error gives false.
		boolean isAutoBuy = false;
		Cursor mCursor = null;
		try {
			mCursor = dbo.rawQuery("select OPENAUTO from STORY_AUTO_BUY_NEXT where BOOKID = ? and USERID = ?",
					new String[] { String.valueOf(bigbookid), String.valueOf(userId) });
			if (mCursor.getCount() > 0) {
				while (mCursor.moveToNext()) {
					if (1 == mCursor.getInt(mCursor.getColumnIndex("OPENAUTO"))) {
						isAutoBuy = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != mCursor) {
				mCursor.close();
			}
		}
		return isAutoBuy;
	}

	/**
	 * 
	 * @Description: 添加(更新)自动购买状态
	 */
	public static void updateAutoBuyState(DatabaseHelper dBHelp, boolean isAutoBuy, String bigbookid,String bookname,String userId) {

		// 判断是否登录
		if(TextUtils.isEmpty(userId)){
			return;
		}
		if (TextUtils.isEmpty(bigbookid)){
			return;
		}

		// Only OPENAUTO is changed when a row for this book and user exists; otherwise a new row
		// with book name and user is inserted, so repeated calls update that row rather than add
		// another.
		Cursor mCursor = null;
		try {
			mCursor = dBHelp.rawQuery("select * from STORY_AUTO_BUY_NEXT where BOOKID = ? and USERID = ?",
					new String[] { bigbookid, userId });
			if (mCursor.getCount() > 0) {
				// 修改
				ContentValues contentValues = new ContentValues();
				contentValues.put("OPENAUTO", isAutoBuy ? 1 : 0);
				dBHelp.update("STORY_AUTO_BUY_NEXT", contentValues, "BOOKID = ? and USERID = ?", new String[] { bigbookid, userId });
			} else {
				// 添加
				ContentValues contentvaluesTitle = new ContentValues();
				contentvaluesTitle.put("BOOKID", bigbookid);
				contentvaluesTitle.put("OPENAUTO", isAutoBuy ? 1 : 0);
				contentvaluesTitle.put("BOOKNAME", bookname);
				contentvaluesTitle.put("USERID", userId);
				dBHelp.insert("STORY_AUTO_BUY_NEXT", contentvaluesTitle);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != mCursor) {
				mCursor.close();
			}
		}
	}
	
	/**
	 * 
	 * @Description: 判断是否有记录
	 */
	public static boolean hasAutoBuyState(DatabaseHelper dBHelp, String bigbookid,String userId) {
		Cursor mCursor = null;
		// True when any row exists for the pair, whatever its OPENAUTO value, which lets callers
		// tell a setting that is off from no setting at all.
		boolean hasState = false;
		try {
			mCursor = dBHelp.rawQuery("select * from STORY_AUTO_BUY_NEXT where BOOKID = ? and USERID = ?",
					new String[] { String.valueOf(bigbookid), String.valueOf(userId) });
			if (mCursor.getCount() > 0) {
				hasState = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != mCursor) {
				mCursor.close();
			}
		}

		return hasState;
	}
	
	/**
	 * 
	 * @Description: 查询自动购买列表
	 */
	public static List<AutoBuyBookBean> getAutoBuyBookList(DatabaseHelper dBHelp, String userId) {
		// Null when dBHelp is null. Otherwise rows come newest CREATEDATE first, and OPENAUTO is
		// turned into its decimal string, so 1 becomes "1". A read error returns the rows
		// collected up to that point.
		List<AutoBuyBookBean> mList = null;
		if (null != dBHelp) {
			Cursor mCursor = dBHelp.rawQuery("select * from STORY_AUTO_BUY_NEXT where USERID = ? order by CREATEDATE desc",
					new String[] { String.valueOf(userId) });
			mList = new ArrayList<AutoBuyBookBean>(mCursor.getCount());
			try {
				mCursor.moveToFirst();
				for (int i = 0; i < mCursor.getCount(); i++) {
					AutoBuyBookBean bean = new AutoBuyBookBean();
					bean.bigbookid = mCursor.getString(mCursor.getColumnIndex("BOOKID"));
					bean.bookname = mCursor.getString(mCursor.getColumnIndex("BOOKNAME"));
					bean.OPENAUTO = mCursor.getInt(mCursor.getColumnIndex("OPENAUTO"))+"";
					bean.setStory(true);//设置是小说
					mList.add(bean);
					mCursor.moveToNext();
				}
			} catch (Exception e) {
				return mList;
			} finally {
				if (null != mCursor) {
					mCursor.close();
				}
			}
		}
		return mList;
	}
}
