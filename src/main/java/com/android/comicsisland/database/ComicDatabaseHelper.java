package com.android.comicsisland.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库初始化和管理
 */

public class ComicDatabaseHelper extends SQLiteOpenHelper {
	SQLiteDatabase database;
	/**
	 * Raising this makes onUpgrade run on existing installs, with the stored version as
	 * oldVersion. Each bump needs a new "oldVersion < N" block, and the same columns must be added
	 * to the CREATE strings, because new installs only run onCreate.
	 */
	private static final int DATABASE_VERSION = 26;
	/**
	 * 数据库名称
	 */
	private static final String DATABASE_NAME = "Comics.db";
	
	/**
	 * 漫画信息
	 */
	private static final String CREATE_COMIC_INFO = "CREATE TABLE IF NOT EXISTS COMIC_INFO(" +
			"MID INTEGER, " +
			"BRIEF VARCHAR(5000), " +
			"BIGMID INTEGER, " +
			"BIGMNAME VARCHAR(50), " +
			"AUTHOR VARCHAR(50), " +
			"SUBJECTNAME VARCHAR(50), " +
			"KEYWORD VARCHAR(100), " +
			"UPDATEDATE VARCHAR(20), " +
			"CREATEDATE TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')));";
	
	/**
	 * 首页添加
	 */
	private static final String CREATE_HOME_ADD = "CREATE TABLE HOME_ADD(" +
			"ADDTYPE CHAR(1) NOT NULL, " +
			"ADDID INTEGER  NOT NULL, " +	
			"ADDNAME VARCHAR(50)  NOT NULL, " +
			"CATEGORYPICURL VARCHAR(255), " +
			"POSITION INTEGER, " +
			"PICURL120 VARCHAR(255), " +
			"PICURL210 VARCHAR(255), " +
			"TARGETMETHOD CHAR(1) , " +
			"TARGETID CHAR(1) , " +
			"PICURL280 VARCHAR(255), " +
			"DEFAULTFLAG CHAR(1) NOT NULL);";
	/**
	 * 排序方式
	 */
	private static final String CREATE_SORT_CHOICE = "CREATE TABLE SORT_CHOICE(" +
			"SORT_TYPE VARCHAR(2) NOT NULL, " +
			"SORT_ID INTEGER, " +
			"SORT_NAME VARCAHR(50));";
	/**
	 * 我的下载
	 */
	private static final String CREATE_DOWNLOAD_INFO = "CREATE TABLE DOWNLOAD_INFO(" +
			"MID INTEGER NOT NULL, " +
			"CID INTEGER NOT NULL, " +
			"POS INTEGER NOT NULL, " +
			"TOTAL INTEGER NOT NULL, " +
			"COVERURL VARCHAR(1000) ," +
			"MNAME VARCHAR(50), " +
			"CNAME VARCHAR(50), " +
			"STATUS INTEGER NOT NULL, " +
			"ADDTIME TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime'))," +
			"CATE INTEGER NOT NULL DEFAULT(0), " +
			"PRIMARY KEY(MID,CID));";

	/**
	 * 搜索历史记录
	 */
	private static final String CREATE_SEARCH_HISTORY = "CREATE TABLE SEARCH_HISTORY(" +
			"ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
			"KEYWORD VARCHAR(260) NOT NULL," +
		    "KEYTYPE CHAR(1) NOT NULL DEFAULT(0), " +
			"SEARCHTIME DATETIME);";
	/**
	 * 阅读历史
	 */
	private static final String CREATE_MY_HISTORY = "CREATE TABLE MY_HISTORY(" + 
			"MID INTEGER NOT NULL PRIMARY KEY, " +
			"BIGMID INTEGER, " +
			"BIGMNAME VARCHAR(50), " +
			"MNAME VARCHAR(50)  NOT NULL, " +
			"AUTHOR VARCHAR(50) , " +
			"SCORE VARCHAR(2), " +
			"CID INTEGER NOT NULL, " +
			"CNAME VARCHAR(50) NOT NULL, " +
			"CNUM INTEGER NOT NULL, " +
			"CLICKPID INTEGER NOT NULL DEFAULT(0), " +
			"LOGOURL VARCHAR(1000) , " +
			"CATE INTEGER NOT NULL DEFAULT(0), " +
			"READMODE INTEGER NOT NULL DEFAULT(0), " +
			"READWAY INTEGER NOT NULL DEFAULT(0), " +
			"LASTUPCID INTEGER NOT NULL DEFAULT(0), " +
			"READTIME TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')), " +
			"PROCESSTYPE CHAR(1), " +
			"PAGEURL VARCHAR(1000) NOT NULL, " +
			"PARTVERSION INTEGER, " +
	        "SOURCEPARTURL VARCHAR(1000)," + 
	        "LASTUPTIME TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')), " +
			"UPFLAG INTEGER NOT NULL DEFAULT(0));";
	/**
	 * 我的收藏
	 */
	
	private static final String CREATE_MY_COLLECTION = "CREATE TABLE MY_COLLECTION(" + 
			"MID INTEGER NOT NULL PRIMARY KEY, " +
			"LASTSELECT INTEGER, " +
			"FIRST INTEGER, " +
			"BIGMID INTEGER, " +
			"BIGMNAME VARCHAR(50), " +
			"MNAME VARCHAR(50)  NOT NULL, " +
			"AUTHOR VARCHAR(50) , " +
			"SCORE VARCHAR(2), " +
			"CID INTEGER NOT NULL, " +
			"CNAME VARCHAR(50) NOT NULL, " +
			"CNUM INTEGER NOT NULL, " +
			"CLICKPID INTEGER NOT NULL DEFAULT(0), " +
			"LOGOURL VARCHAR(1000) , " +
			"CATE INTEGER NOT NULL DEFAULT(0)," +
			"READMODE INTEGER NOT NULL DEFAULT(0), " +
			"READWAY INTEGER NOT NULL DEFAULT(0), " +
			"LASTUPCID INTEGER NOT NULL DEFAULT(0), " +
			"READTIME TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')), " +
			"PAGEURL VARCHAR(1000), " +
			"READCOUNT, " +
			"READPART, " +
			"PROCESSTYPE CHAR(1) NOT NULL, " +
			"LASTUPTIME VARCHAR(10) NOT NULL, " +
			"UPDATEPARTNUM INTEGER DEFAULT(0)," +
			"UPFLAG INTEGER NOT NULL DEFAULT(0));";
	/**
	 * 书签表
	 */
	private static final String CREATE_BOOK_MARK = "CREATE TABLE BOOK_MARK (" +
			"MID INTEGER NOT NULL, " +
			"BIGMID INTEGER, " +
			"BIGMNAME VARCHAR(50), " +
			"MNAME VARCHAR(50), " +
			"CID INTEGER NOT NULL, " +
			"COVERURL VARCHAR(1000) ," +
			"LASTUPTIME TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime'))," +
			"CNAME VARCHAR(50), " +
			"PID INTEGER NOT NULL DEFAULT(0)," +
			"PROCESSTYPE CHAR(1) NOT NULL, " +
			"CNUM INTEGER NOT NULL, " +
			"CINDEX INTEGER NOT NULL, " +
			"PRIMARY KEY(MID,CID,PID,CINDEX));";
	/**
	 * 分页表
	 */
	private static final String CREATE_PAGE_INFO = "CREATE TABLE PAGE_INFO(" +
			"MID INTEGER NOT NULL, " +
			"BIGMID INTEGER, " +
			"BIGMNAME VARCHAR(50), " +
			"CID INTEGER NOT NULL, " +
			"PID INTEGER NOT NULL," +
			"PAGESTATES INTEGER, " +
			"REFERER VARCHAR(1000)," +	
			"PAGESUM INTEGER," +
			"PSIZE INTEGER ," +
			"PAGEURL VARCHAR(1000)," +
			"PRIMARY KEY(MID,CID,PID));";
	/**
	 * 书信息表
	 */
	
	private static final String CREATE_BOOK_INFO = "CREATE TABLE BOOK_INFO(" + 
			"MID INTEGER NOT NULL, " +
			"BIGMID INTEGER, " +
			"BIGMNAME VARCHAR(50), " +
			"UPDATACNAME VARCHAR(50), " +
			"CID INTEGER NOT NULL, " +
			"PARTNUM INTEGER, " +
			"CUR_UPDATE_CID INTEGER, " +
			"CSIZE INTEGER, " +
			"CURCSIZE INTEGER ," +
			"CURCSIZETXT INTEGER, " +
			"TOTALPAGE INTEGER, " +
			"CURRPAGE INTEGER," +
			"ICONURL VARCHAR(1000) ," +
			"MNAME VARCHAR(50), " +
			"CNAME VARCHAR(50), " +
			"STATES INTEGER NOT NULL, " +
			"PARTVERSION INTEGER, " +
	        "SOURCEPARTURL VARCHAR(1000)," + 
			"ADDTIME TIMESTAMP DEFAULT(datetime('now', 'localtime'))," +
			"CATE INTEGER DEFAULT(0)," +
			"PROCESSTYPE CHAR(1) DEFAULT(1), " + 
			"PRIMARY KEY(MID,CID));"; 
	/**
	 * 用户信息表
	 */
	private static final String CREATE_USER = "CREATE TABLE USER(" +
			"UID INTEGER NOT NULL, " +
			"ISLOGOUT INTEGER NOT NULL, " +
			"SCREENNAME VARCHAR(50), " +
			"PROFILEIMAGEURL VARCHAR(1000), " +
			"GENDER INTEGER, " +
			"ACCESSTOKEN VARCHAR(100), " +
			"PLATFORM INTEGER, " +
			"LASTLOGINDEVICENAME VARCHAR(50), " +
			"LASTLOGINSYSTEMVERSION VARCHAR(50), " +
			"LOGININFO VARCHAR(2000), " +
			"DISCUSSCOUNT INTEGER, " +
			"OTHERUID VARCHAR(100), " +
			"CREATETIME TIMESTAMP DEFAULT(datetime('now', 'localtime')), " +
			"PRIMARY KEY(UID));";
	/**
	 * 漫画点评信息表
	 */
	private static final String CREATE_DISCUSS_STAR = "CREATE TABLE DISCUSS_STAR(" +
			"UID INTEGER NOT NULL, " +
			"BIGBOOKID INTEGER NOT NULL, " +
			"GRADESCORE FLOAT NOT NULL, " +
			"DISCUSSTIME LONG NOT NULL, " +
			"CREATETIME TIMESTAMP DEFAULT(datetime('now', 'localtime')), " +
			"PRIMARY KEY(BIGBOOKID));";
	/**
	 * 广告信息表
	 */
	private static final String CREATE_ADVERT_INFO = "CREATE TABLE ADVERT_INFO(" +
			"ADID INTEGER NOT NULL, " +
			"TITLE VARCHAR(50), " +
			"CORNERMARK VARCHAR(20), " +
			"IMAGEURL VARCHAR(1000), " +
			"TARGETMETHOD VARCHAR(50), " +
			"TARGETARGUMENT VARCHAR(100), "+
			"STARTTIME TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')), " +
			"ENDTIME TIMESTAMP NOT NULL DEFAULT(datetime('now', 'localtime')), " +
			"ISDELETE INTEGER,  " + 
			"ISONPAUSE INTEGER, " +
			"DELETETIME TIMESTAMP, " +
			"CREATETIME TIMESTAMP DEFAULT(datetime('now', 'localtime')), " +
			"PRIMARY KEY(ADID));";

	/**
	 * 自动购买表 (comics whose next parts are bought automatically, AutoBuyHelper)
	 */
	private static final String CREATE_AUTO_BUY_NEXT = "CREATE TABLE IF NOT EXISTS AUTO_BUY_NEXT(" +
			"BOOKID VARCHAR(50) NOT NULL, " +
			"BOOKNAME VARCHAR(100), " +
			"OPENAUTO INTEGER DEFAULT(0), " +
			"CREATEDATE TIMESTAMP DEFAULT(datetime('now', 'localtime')), " +
			"PRIMARY KEY(BOOKID));";

	/**
	 * 本地漫画表 (imported local comic files, LocalReadActivity and DirectoryActivity)
	 */
	private static final String CREATE_LOCALREAD = "CREATE TABLE IF NOT EXISTS LOCALREAD(" +
			"FILEPATH VARCHAR(1000) NOT NULL, " +
			"FILENAME VARCHAR(200), " +
			"FILETYPE VARCHAR(20), " +
			"CREATEDATE TIMESTAMP DEFAULT(datetime('now', 'localtime')), " +
			"PRIMARY KEY(FILEPATH));";

	/**
	 * The name and version are handed to SQLiteOpenHelper. The file is opened, and onCreate or
	 * onUpgrade run, on the first getReadableDatabase or getWritableDatabase call, not here.
	 */
	public ComicDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * 创建相应表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Fresh installs build the full version 25 schema here and never pass through onUpgrade.
		// No table declares a REFERENCES clause, so these statements can run in any order.
		db.execSQL(CREATE_ADVERT_INFO);
		db.execSQL(CREATE_DISCUSS_STAR);
		db.execSQL(CREATE_USER);
		db.execSQL(CREATE_COMIC_INFO);
		db.execSQL(CREATE_HOME_ADD);
		db.execSQL(CREATE_SORT_CHOICE);
		db.execSQL(CREATE_DOWNLOAD_INFO);
		db.execSQL(CREATE_SEARCH_HISTORY);
		db.execSQL(CREATE_MY_HISTORY);
		db.execSQL(CREATE_MY_COLLECTION);
		db.execSQL(CREATE_BOOK_MARK);
		
		db.execSQL(CREATE_PAGE_INFO);
		db.execSQL(CREATE_BOOK_INFO);
		db.execSQL(CREATE_AUTO_BUY_NEXT);
		db.execSQL(CREATE_LOCALREAD);
	}

	/**
	 * The blocks below are independent ifs, not else-ifs. A database at version 18 runs every
	 * block from "< 19" through "< 25" in order, replaying each step it missed. SQLiteOpenHelper
	 * runs this method inside one transaction, so a statement that throws rolls everything back
	 * and the stored version stays at oldVersion.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only a database at exactly version 17 takes this branch. COMIC_INFO's statement uses IF
		// NOT EXISTS, so it does not fail if the table is already there.
		if(oldVersion == 17){
			db.execSQL(CREATE_COMIC_INFO);
		}
		if(oldVersion <19){
			// ALTER TABLE ... ADD throws if the column already exists, so each column must be
			// added under exactly one version threshold.
			db.execSQL("ALTER TABLE BOOK_INFO ADD PARTNUM INTEGER");
		}
		if(oldVersion < 20){
			db.execSQL("ALTER TABLE MY_HISTORY ADD BIGMID INTEGER");
			db.execSQL("ALTER TABLE MY_HISTORY ADD BIGMNAME VARCHAR(50)");
			db.execSQL("ALTER TABLE BOOK_MARK ADD BIGMID INTEGER");
			db.execSQL("ALTER TABLE BOOK_MARK ADD BIGMNAME VARCHAR(50)");
			db.execSQL("ALTER TABLE MY_COLLECTION ADD BIGMID INTEGER");
			db.execSQL("ALTER TABLE MY_COLLECTION ADD BIGMNAME VARCHAR(50)");
			db.execSQL("ALTER TABLE MY_COLLECTION ADD LASTSELECT INTEGER");
			
			db.execSQL("ALTER TABLE BOOK_INFO ADD BIGMID INTEGER");
			db.execSQL("ALTER TABLE BOOK_INFO ADD BIGMNAME VARCHAR(50)");
			db.execSQL("ALTER TABLE BOOK_INFO ADD UPDATACNAME VARCHAR(50)");
			
			db.execSQL("ALTER TABLE PAGE_INFO ADD BIGMID INTEGER");
			db.execSQL("ALTER TABLE PAGE_INFO ADD BIGMNAME VARCHAR(50)");
			
			db.execSQL("ALTER TABLE COMIC_INFO ADD BIGMID INTEGER");
			db.execSQL("ALTER TABLE COMIC_INFO ADD BIGMNAME VARCHAR(50)");
			
			db.execSQL("ALTER TABLE MY_COLLECTION ADD FIRST INTEGER");
		}
		if(oldVersion < 21){
			// These are plain CREATE TABLE statements without IF NOT EXISTS. They rely on the
			// tables being absent before version 21; an existing table would make execSQL throw
			// and abort the whole upgrade.
			db.execSQL(CREATE_USER);
			db.execSQL(CREATE_DISCUSS_STAR);
		}
		if(oldVersion < 22){
			// Same rule as above: ADVERT_INFO must not exist before version 22.
			db.execSQL(CREATE_ADVERT_INFO);
		}
		if(oldVersion < 23){
			db.execSQL("ALTER TABLE BOOK_INFO ADD PARTVERSION INTEGER");
			db.execSQL("ALTER TABLE BOOK_INFO ADD SOURCEPARTURL VARCHAR(1000)");
			
			db.execSQL("ALTER TABLE PAGE_INFO ADD REFERER VARCHAR(1000)");
			
			db.execSQL("ALTER TABLE BOOK_INFO ADD TOTALPAGE INTEGER");
			db.execSQL("ALTER TABLE BOOK_INFO ADD CURRPAGE INTEGER");
		}
		if(oldVersion < 24){
			db.execSQL("ALTER TABLE MY_HISTORY ADD PARTVERSION INTEGER");
			db.execSQL("ALTER TABLE MY_HISTORY ADD SOURCEPARTURL VARCHAR(1000)");
		}
		if(oldVersion < 25){
			// ADD without a type leaves the column with no declared type, matching READCOUNT and
			// READPART in CREATE_MY_COLLECTION.
			db.execSQL("ALTER TABLE MY_COLLECTION ADD READCOUNT");
			db.execSQL("ALTER TABLE MY_COLLECTION ADD READPART");
		}
		if(oldVersion < 26){
			db.execSQL(CREATE_AUTO_BUY_NEXT);
			db.execSQL(CREATE_LOCALREAD);
		}
	}

}
