/*
 * Gives callers one shared access point to the Comics.db tables, forwarding queries, inserts,
 * updates and deletes to the DatabaseOperator connection taken in getInstance. The batch helpers
 * update rows keyed by MID, plus CID when a row carries one. The collection filters run one
 * existence query per synced book against MY_COLLECTION and keep the books not stored yet. getUser
 * fills a User bean by reflection from the first row of a table. The CREATE statements and
 * SQLiteOpenHelper callbacks describe a schema of their own; no method shown here opens this
 * helper's own database, because the table methods all go through operator.
 */
package com.android.comicsisland.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.comicsisland.bean.ComicsExtendinfo;
import com.android.comicsisland.bean.SyncCollectionBean;
import com.android.comicsisland.bean.SyncNewCollectionBean;
import com.android.comicsisland.bean.User;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {
	SQLiteDatabase dbs ;
	private static final String Name = "Comics.db";
	/**
	 * Version handed to SQLiteOpenHelper; onUpgrade would run only if a database opened through
	 * this helper were older than it.
	 */
	private static final int version = 18 ; 
	//创建HomeAdd表
	private static final String CREATE_HOMEADD_TABLE = "CREATE TABLE HOME_ADD("+
			"ADDTYPE CHAR(1)  NOT NULL, "+
			"ADDID INTEGER  NOT NULL, "+
			"ADDNAME VARCHAR(50)  NOT NULL, "+
			"CATEGORYPICURL VARCHAR(255), "+
			"POSITION INTEGER, "+
			"PICURL120 VARCHAR(255), "+
			"PICURL210 VARCHAR(255), "+
			"TARGETMETHOD CHAR(1) , "+
			"TARGETID CHAR(1) , "+
			"PICURL280 VARCHAR(255), "+
			"DEFAULTFLAG CHAR(1) NOT NULL"+
			");";
	//创建书架分类信息表
	private static final String CREATE_SORTCHOICE_TABLE = "CREATE TABLE SORT_CHOICE("+
															"SORT_TYPE VARCHAR(2) NOT NULL, "+
															"SORT_ID INTEGER, "+
															"SORT_NAME VARCAHR(50)"+
															");";
	
	//创建下载信息表
	private static final String CREATE_DOWNLOADINFO_TABLE = "CREATE TABLE DOWNLOAD_INFO("+
															"MID INTEGER NOT NULL, "+
															"CID INTEGER NOT NULL, "+
															"POS INTEGER NOT NULL, "+
															"TOTAL INTEGER NOT NULL, "+
															"COVERURL VARCHAR(1000) ,"+
															"MNAME VARCHAR(50), "+
															"CNAME VARCHAR(50), "+
															"STATUS INTEGER NOT NULL, "+
															"ADDTIME TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')),"+
															"CATE INTEGER NOT NULL DEFAULT(0), "+
															"PRIMARY KEY(MID,CID)"+
															");";
	
	//创建漫画信息表
	private static final String CREATE_COMICINFO_TABLE = "CREATE TABLE IF NOT EXISTS COMIC_INFO("+
			"MID INTEGER, "+
			"BRIEF VARCHAR(5000), "+
			"AUTHOR VARCHAR(50), "+
			"SUBJECTNAME VARCHAR(50), "+
			"KEYWORD VARCHAR(100), "+
			"UPDATEDATE VARCHAR(20), "+
			"CREATEDATE TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime'))"+
			");";
	
	
	//创建搜索记录表
	private static final String CREATE_SEARCHHISTORY_TABLE = "CREATE TABLE SEARCH_HISTORY("
			+"ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
			+"KEYWORD VARCHAR(260) NOT NULL,"
			+"KEYTYPE CHAR(1) NOT NULL DEFAULT(0), "
			+"SEARCHTIME DATETIME"
			+");";
	//创建我的阅读历史表
	
	private static final String CREATE_MYHISTORY_TABLE = "CREATE TABLE MY_HISTORY(" + 
			"MID INTEGER NOT NULL PRIMARY KEY, "+ //漫画编号
			"MNAME VARCHAR(50)  NOT NULL, "+ //漫画名称
			"AUTHOR VARCHAR(50) , "+ // 作者
			"SCORE VARCHAR(2), "+ // 评分
			"CID INTEGER NOT NULL, " + // 最新的一个章节编号
			"CNAME VARCHAR(50) NOT NULL, "+ //最新的一个章节名称
			"CNUM INTEGER NOT NULL, "+   //最新的一个章节CNUM
			"CLICKPID INTEGER NOT NULL DEFAULT(0), "+  //专辑ID
			"LOGOURL VARCHAR(1000) , "+   //漫画图标地址
			"CATE INTEGER NOT NULL DEFAULT(0), "+  //漫画类型
			"READMODE INTEGER NOT NULL DEFAULT(0), "+ //阅读模式
			"READWAY INTEGER NOT NULL DEFAULT(0), "+ //阅读方向
			"LASTUPCID INTEGER NOT NULL DEFAULT(0), "+  //漫画目前最新更新到的编号
			"READTIME TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')), "+  //阅读时间
			"PROCESSTYPE CHAR(1), "+ // 阅读状态
			"PAGEURL VARCHAR(1000) NOT NULL,"+ //漫画章节的MID_CID_PID.X 进度
			"LASTUPTIME TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')), "+ // 上次最后更新时间
			"UPFLAG INTEGER NOT NULL DEFAULT(0)"+ // 上次最后更新的标记
			"" +
			");";
	//创建我的收藏漫画表
	private static final String CREATE_MYCOLLECTION_TABLE = "CREATE TABLE MY_COLLECTION(" + 
			"MID INTEGER NOT NULL PRIMARY KEY, "+ //漫画编号
			"MNAME VARCHAR(50)  NOT NULL, "+ //漫画名称
			"AUTHOR VARCHAR(50) , "+ // 作者
			"SCORE VARCHAR(2), "+ // 评分
			"CID INTEGER NOT NULL, " + // 最新的一个章节编号
			"CNAME VARCHAR(50) NOT NULL, "+ //最新的一个章节名称
			"CNUM INTEGER NOT NULL, "+   //最新的一个章节CNUM
			"CLICKPID INTEGER NOT NULL DEFAULT(0), "+  //专辑ID
			"LOGOURL VARCHAR(1000) , "+   //漫画图标地址
			"CATE INTEGER NOT NULL DEFAULT(0),"+  //漫画类型
			"READMODE INTEGER NOT NULL DEFAULT(0), "+ //阅读模式
			"READWAY INTEGER NOT NULL DEFAULT(0), "+ //阅读方向
			"LASTUPCID INTEGER NOT NULL DEFAULT(0), "+  //漫画目前最新更新到的编号
			"READTIME TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')), "+  //阅读时间
			"PAGEURL VARCHAR(1000),"+ //漫画章节的MID_CID_PID.X 进度
			"PROCESSTYPE CHAR(1) NOT NULL, " +
			"LASTUPTIME VARCHAR(10) NOT NULL, "+
			"UPDATEPARTNUM INTEGER DEFAULT(0),"+ //未读漫画数量
			"UPFLAG INTEGER NOT NULL DEFAULT(0)"+ // 上次最后更新的标记
			");";
	//创建漫画阅读进度表
	private static final String CREATE_BOOKMARK_TABLE = "CREATE TABLE BOOK_MARK ("+
			"MID INTEGER NOT NULL, "+// 漫画编号
			"MNAME VARCHAR(50), " +  // 漫画名称
			"CID INTEGER NOT NULL, " + // 漫画章节编号
			"COVERURL VARCHAR(1000) ,"+ //漫画封面地址
			"LASTUPTIME TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')),"+ //更新时间
			"CNAME VARCHAR(50), "+  // 章节名称
			"PID INTEGER NOT NULL DEFAULT(0),"+ //漫画图片ID
			"PROCESSTYPE CHAR(1) NOT NULL, "+  // 章节阅读状态
			"CNUM INTEGER NOT NULL, "+ // 章节CNUM
			"CINDEX INTEGER NOT NULL, "+ //  进度条滑块滑到的第几个漫画
			"PRIMARY KEY(MID,CID,PID,CINDEX)"+
			");";
	//创建漫画图片状态表：
	private static final String CREATE_PAGE_INFO_TABLE = "CREATE TABLE PAGE_INFO("+
			"MID INTEGER NOT NULL, "+//漫画编号
			"CID INTEGER NOT NULL, "+//漫画章节编号
			"PID INTEGER NOT NULL,"+//漫画图片编号
			"PAGESTATES INTEGER,"+//漫画图片状态
			"PAGESUM INTEGER,"+//漫画图片总数
			"PSIZE INTEGER ,"+
			"PAGEURL VARCHAR(1000),"+
			"PRIMARY KEY(MID,CID,PID)"+
			");";
	
	//创建漫画卷信息表
	private static final String CREATE_BOOK_INFO_TABLE = "CREATE TABLE BOOK_INFO("+
			"MID INTEGER NOT NULL, " +//漫画的编号
			"CID INTEGER NOT NULL, "+//漫画卷CID
			"CUR_UPDATE_CID INTEGER, "+//更新到的CID
			"CSIZE INTEGER, "+//漫画的卷集数
			"CURCSIZE INTEGER ," +//当前的卷数
			"CURCSIZETXT INTEGER,"+//当前的卷数文本
			"ICONURL VARCHAR(1000) ,"+//漫画图标地址
			"MNAME VARCHAR(50), " +//漫画名
			"CNAME VARCHAR(50), "+//卷名
			"STATES INTEGER NOT NULL, "+//下载状态
			"ADDTIME TIMESTAMP DEFAULT(datetime('now', 'localtime')),"+//添加时间
			"CATE INTEGER DEFAULT(0),"+ //分类
			"PROCESSTYPE CHAR(1) DEFAULT(1), " +//记录用户上次看到的那部漫画
			"PRIMARY KEY(MID,CID)"+
			");";
	
	/**
	 * Only registers the name and version with SQLiteOpenHelper; no database file is opened until
	 * getReadableDatabase or getWritableDatabase is called.
	 */
	public DatabaseHelper(Context context) {
		super(context, Name, null, version);
	}

	private static DatabaseHelper instance;
	/**
	 * Comics.db is created and upgraded by ComicDatabaseHelper, through DatabaseOperator; opening
	 * it here too, at this older version, would downgrade it. The shared instance therefore works
	 * on DatabaseOperator's connection.
	 */
	private DatabaseOperator operator;

	/**
	 * Synchronized so two threads cannot both see a null instance and build two helpers; the
	 * application context is kept so the singleton does not hold on to an Activity.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context.getApplicationContext());
			instance.operator = DatabaseOperator.getInstance(context.getApplicationContext());
		}
		return instance;
	}

	public void open() {
		operator.open();
	}

	public boolean isOpen() {
		return operator.isOpen();
	}

	/**
	 * Calls operator.open() before every query, so callers need not call open() first; the caller
	 * owns the returned cursor and must close it.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		operator.open();
		return operator.rawQuery(sql, selectionArgs);
	}

	/**
	 * Alias of rawQuery; despite its name it takes a full SQL statement, not a table name.
	 */
	public Cursor query(String sql, String[] selectionArgs) {
		return rawQuery(sql, selectionArgs);
	}

	public long insert(String table, ContentValues values) {
		return operator.insert(table, values);
	}

	public boolean update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return operator.update(table, values, whereClause, whereArgs);
	}

	public boolean delete(String table, String whereClause, String[] whereArgs) {
		return operator.delete(table, whereClause, whereArgs);
	}

	/**
	 * Passes no where clause or arguments, so the delete is not limited to any row.
	 */
	public boolean delete(String table) {
		return operator.delete(table, null, null);
	}

	public void clearTable(String table) {
		operator.clearTable(table);
	}

	public void execSql(String sql) {
		operator.open();
		operator.execSql(sql);
	}

	public boolean insert(String table, List<ContentValues> values) {
		return operator.insertAll(table, values);
	}

	/** Its callers hand partial rows of books already stored: each updates the rows of its MID, as batchUpdate does. */
	public void batchInsert(List<ContentValues> values, String table) {
		// Delegates to batchUpdate, so no row is ever inserted here; values for a MID with no
		// stored row change nothing.
		batchUpdate(values, table);
	}

	/** Updates each row by its MID (and CID when the values carry one). */
	public void batchUpdate(List<ContentValues> values, String table) {
		// Example: {MID=5, CID=12, STATES=1} updates only the row where MID 5 and CID 12, while
		// {MID=5, STATES=1} updates every row of MID 5. MID and CID stay in the values and are
		// written back unchanged.
		for (ContentValues row : values) {
			if (row.containsKey("CID")) {
				operator.update(table, row, "MID = ? and CID = ?", new String[] { row.getAsString("MID"), row.getAsString("CID") });
			} else {
				operator.update(table, row, "MID = ?", new String[] { row.getAsString("MID") });
			}
		}
	}

	public void batchUpdate(String table, List<ContentValues> values) {
		batchUpdate(values, table);
	}

	public void saveValues(List<ContentValues> values, String table) {
		batchUpdate(values, table);
	}

	/** True when the video table holds a row for the video id (VID). */
	public boolean exists(String videoId, String table) {
		// The table name is joined into the SQL, so the caller must pass a real table; the video
		// id is bound as a parameter, and the finally block closes the cursor even if counting
		// fails.
		Cursor cursor = rawQuery("select VID from " + table + " where VID = ?", new String[] { videoId });
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	public void deleteTable(String table) {
		operator.delete(table, null, null);
	}

	/** Drops the click records once they were uploaded. */
	public void clearLogs() {
		operator.delete("CLICKS_INFO", null, null);
	}

	/** Opens Comics.db, which creates or upgrades its tables to the current version. */
	public void upgrade() {
		operator.open();
	}

	/** The signed-in user kept in the table (its first row), or null. */
	public User getUser(String table) {
		// An empty table makes moveToFirst false and returns null; when there are several rows,
		// only the first is read.
		Cursor cursor = rawQuery("select * from " + table, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			User user = new User();
			for (String column : cursor.getColumnNames()) {
				try {
					Field field = User.class.getField(column.toLowerCase(Locale.US));
					// Only String fields are filled; columns that map to fields of other types are
					// skipped and keep the bean's defaults.
					if (field.getType() == String.class) {
						field.set(user, cursor.getString(cursor.getColumnIndex(column)));
					}
				} catch (NoSuchFieldException e) {
					// a column the bean does not keep
				} catch (IllegalAccessException e) {
					// An inaccessible field is logged and skipped, and the remaining columns are
					// still copied.
					e.printStackTrace();
				}
			}
			return user;
		} finally {
			cursor.close();
		}
	}

	public boolean insertNovelInfo(List<ContentValues> values) {
		// Hands the whole list to operator.insertAll; the returned boolean is whatever insertAll
		// reports.
		return operator.insertAll("NOVEL_INFO", values);
	}

	public boolean insertDownloadParts(List<ContentValues> values) {
		return operator.insertAll("BOOK_INFO", values);
	}

	/** The source books in the collection, which push topics follow. */
	public List<String> getSubscribedBookIds() {
		List<String> ids = new ArrayList<String>();
		Cursor cursor = rawQuery("select MID from MY_COLLECTION", null);
		try {
			while (cursor.moveToNext()) {
				// IDs are read as strings from the first column, so the list holds one entry per
				// collected MID in cursor order.
				ids.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return ids;
	}

	/** The synced books whose big book is not in the collection yet. */
	public List<SyncCollectionBean> filterNewCollections(List<SyncCollectionBean> books) {
		List<SyncCollectionBean> missing = new ArrayList<SyncCollectionBean>();
		for (SyncCollectionBean book : books) {
			// Matched on BIGMID, not MID: a book counts as collected when its big book id is
			// stored, whatever its source id.
			if (!inCollection("BIGMID", book.bigbookid)) {
				missing.add(book);
			}
		}
		return missing;
	}

	/** The synced books whose source book is not in the collection yet. */
	public List<SyncNewCollectionBean> findMissingCollections(List<SyncNewCollectionBean> books) {
		List<SyncNewCollectionBean> missing = new ArrayList<SyncNewCollectionBean>();
		for (SyncNewCollectionBean book : books) {
			// Matched on MID against bookstore_id; each book costs one query, so n books run n
			// lookups.
			if (!inCollection("MID", book.bookstore_id)) {
				missing.add(book);
			}
		}
		return missing;
	}

	/** The cloud books whose source book is not in the collection yet. */
	public List<ComicsExtendinfo.ExtendInfoBean> filterUncollected(List<ComicsExtendinfo.ExtendInfoBean> books) {
		List<ComicsExtendinfo.ExtendInfoBean> missing = new ArrayList<ComicsExtendinfo.ExtendInfoBean>();
		for (ComicsExtendinfo.ExtendInfoBean book : books) {
			// Same MID check as findMissingCollections, applied to store_bookid.
			if (!inCollection("MID", book.store_bookid)) {
				missing.add(book);
			}
		}
		return missing;
	}

	private boolean inCollection(String column, String id) {
		// The column is joined into the SQL and is only BIGMID or MID from the callers above.
		// String.valueOf turns a null id into the text null, which is then compared like any other
		// value.
		Cursor cursor = rawQuery("select MID from MY_COLLECTION where " + column + " = ?", new String[] { String.valueOf(id) });
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_COMICINFO_TABLE);
		db.execSQL(CREATE_HOMEADD_TABLE);
		db.execSQL(CREATE_SORTCHOICE_TABLE);
		db.execSQL(CREATE_DOWNLOADINFO_TABLE);
		db.execSQL(CREATE_SEARCHHISTORY_TABLE);
		db.execSQL(CREATE_MYHISTORY_TABLE); 
		db.execSQL(CREATE_MYCOLLECTION_TABLE);
		db.execSQL(CREATE_BOOKMARK_TABLE);
		db.execSQL(CREATE_PAGE_INFO_TABLE);
		db.execSQL(CREATE_BOOK_INFO_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	   db.execSQL(CREATE_COMICINFO_TABLE);
	}

}
