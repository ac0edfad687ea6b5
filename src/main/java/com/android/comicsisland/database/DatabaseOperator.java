/*
 * Wraps one SQLite connection, shared through a lazily created singleton, that reads and writes
 * the BOOK_INFO, PAGE_INFO, COMIC_INFO and ADVERT_INFO tables. Only insert, insertOrThrow,
 * executeAndClose, openDatabase, queryBySql and executeLongSQLs call open() themselves; the rest,
 * apart from insertPageInfo through insert, expect the connection to be open already. Batch
 * writers group their rows in one transaction that is marked successful only after the loop ends,
 * so an exception that reaches the loop rolls back the whole batch. Several methods move a
 * BOOK_INFO row's STATES value between fixed string codes, each time keyed by the MID and CID
 * pair.
 */
package com.android.comicsisland.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.comicsisland.bean.Comic_InfoBean;
import com.android.comicsisland.bean.DownloadBean;
import com.android.comicsisland.bean.GetproadBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SourceReadBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 数据操作类
 * 
 */
public class DatabaseOperator
{

    public static final String TAG = "DatabaseOperator";

    // 单例
    private static DatabaseOperator instance = null;

    // 上下文
    public Context context = null;
    // 数据库连接
    private SQLiteDatabase database = null;
    // 辅助类
    private ComicDatabaseHelper dbHelper = null;

    private DatabaseOperator()
    {
    }

    private DatabaseOperator(Context context)
    {
        this.context = context;
    }

    /**
     * 获取操作实例
     * 
     * @param context
     *            上下文
     * @return DatabaseOperator 数据操作实例
     */
    public static DatabaseOperator getInstance(Context context)
    {
        // Built on the first call only, so the context from that call is kept and the argument of
        // every later call is ignored; setContext is the way to replace it.
        if (instance == null)
        {
            instance = new DatabaseOperator(context);
        }
        return instance;
    }

    /**
     * 数据库连接
     */
    public void open()
    {
        try
        {
            // Also reconnects when the connection was closed without clearing the field, as
            // executeAndClose and deleteComicInfo do; each reconnection builds a fresh helper from
            // the current context.
            if (database == null || !database.isOpen())
            {
                dbHelper = new ComicDatabaseHelper(context);
                database = dbHelper.getWritableDatabase();
                Log.v(TAG, "open Database success");
            }
        }
        catch (Exception e)
        {
            // Failure is only logged, so database stays null or closed and the next method that
            // uses it fails.
            Log.e(TAG, "open Database fail", e);
        }
    }

    /**
     * 数据库断开
     */
    public void close()
    {
        // Does nothing unless a connection is open; both fields are cleared so that open() builds
        // new ones.
        if (database != null && database.isOpen())
        {
            database.close();
            database = null;
            dbHelper.close();
            dbHelper = null;
        }
    }

    public boolean isOpen()
    {
        return database != null && database.isOpen();
    }

    /**
     * 执行 SQL 语句
     * 
     * @param sql
     *            sql语句
     */
    public void execSql(String sql)
    {
        // Uses the connection as it stands without opening it, and a failing statement throws
        // SQLException to the caller.
        database.execSQL(sql);
    }

    /**
     * insert
     * 
     * @param table
     *            表名
     * @param values
     *            参数
     * @return 插入行的ID
     */
    public long insert(String table, ContentValues values)
    {
        open();
        long rowId = 0;
        try
        {
            // The "id" column receives NULL when values is empty, so an empty row can still be
            // inserted; SQLiteDatabase.insert reports a failed insert as -1, and 0 comes back if
            // an exception reaches the catch.
            rowId = database.insert(table, "id", values);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return rowId;
    }

    /**
     * Inserts all rows in one transaction: true only when every row went in; the first failure
     * skips setTransactionSuccessful, so endTransaction rolls back the rows written before it. An
     * empty list returns true and writes nothing. The connection must already be open.
     */
    public boolean insertAll(String table, List<ContentValues> values)
    {
        boolean flag = false;
        try
        {
            database.beginTransaction();
            for (int i = 0; i < values.size(); i++)
            {
                database.insertOrThrow(table, null, values.get(i));
            }
            flag = true;
            database.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Running endTransaction in finally ends the transaction on both paths; it commits
            // only when setTransactionSuccessful was reached first.
            database.endTransaction();
        }

        return flag;
    }

    /**
     * insertOrThrow 插入数据
     * 
     * @param table
     *            表名
     * @param values
     *            参数
     * @return 插入行的ID，失败时为 0
     */
    public long insertOrThrow(String table, ContentValues values)
    {
        open();
        long rowId = 0;
        try
        {
            // The exception is caught here, so callers such as insertOrUpdateBooks never see a
            // failed insert and their own transaction carries on.
            rowId = database.insertOrThrow(table, null, values);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return rowId;
    }

    /**
     * Opens if needed, runs the statement, then closes the connection while leaving the field set;
     * open() sees isOpen() as false and reconnects on the next call.
     */
    public void executeAndClose(String sql)
    {
        open();
        database.execSQL(sql);
        database.close();
    }

    /**
     * delete
     * 
     * @param table
     *            表名
     * @return 删除成功与否
     */
    public boolean delete(String table, String whereClause, String[] whereArgs)
    {
        // True only when at least one row matched; zero matches and an exception both give false,
        // and the exception is not logged.
        boolean bRet = false;
        try
        {
            int nRet = database.delete(table, whereClause, whereArgs);
            if (nRet > 0)
            {
                bRet = true;
            }
        }
        catch (Exception e)
        {
        }
        return bRet;
    }

    /**
     * Each entry's MID and CID choose the rows removed from both BOOK_INFO and PAGE_INFO, all
     * inside one transaction. Because delete() returns false instead of throwing, an entry with no
     * matching rows does not stop the batch. Example: an entry with MID "12" and CID "3" removes
     * the rows with that pair from both tables.
     */
    public void deleteBookAndPages(List<ContentValues> deleteValues)
    {
        try
        {
            database.beginTransaction();

            for (int i = 0; i < deleteValues.size(); i++)
            {
                String MID = deleteValues.get(i).getAsString("MID");
                String CID = deleteValues.get(i).getAsString("CID");
                delete("BOOK_INFO", "MID = ? and CID = ?", new String[] { MID, CID });
                delete("PAGE_INFO", "MID = ? and CID = ?", new String[] { MID, CID });
            }
            database.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            database.endTransaction();
        }
    }

    /**
     * Removes every row, then sets the table's sqlite_sequence counter to 0, so the next
     * AUTOINCREMENT key in the now empty table starts again at 1.
     */
    public void clearTable(String TableName)
    {
        String sql1 = "delete from " + TableName;
        String sql2 = "update sqlite_sequence set seq=0 where name = '" + TableName + "'";
        database.execSQL(sql1);
        database.execSQL(sql2);
    }

    /**
     * True only when each of the first COUNT parts has a BOOK_INFO row for MID with that part's id
     * as CID; COUNT 0 returns true, and COUNT should not exceed part_info's size. A miss does not
     * end the loop, so every query still runs; the transaction wraps reads only.
     */
    public boolean allPartsExist(ArrayList<PartInfoBean> part_info, String MID, int COUNT)
    {
        boolean bRet = true;

        Cursor cursor = null;

        try
        {
            database.beginTransaction();
            for (int i = 0; i < COUNT; i++)
            {
                String CID = part_info.get(i).getPart_id();
                String sql = "select * from BOOK_INFO" + " where MID = ? and CID = ?";
                cursor = rawQuery(sql, new String[] { MID, CID });
                if (cursor.getCount() <= 0)
                {
                    bRet = false;
                }
                if (cursor != null)
                {
                    cursor.close();
                    cursor = null;
                }
            }
            database.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            database.endTransaction();

            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }

        return bRet;
    }

    /**
     * For each MID and CID pair that has a BOOK_INFO row, STATES "1" becomes "3" and "2" becomes
     * "5"; other values and pairs with no row are left as they are. Example: a row at "2" is
     * updated to "5", while a row at "4" is untouched.
     */
    public void updateBookStates(List<ContentValues> book_infos_update)
    {
        Cursor cursor = null;
        try
        {
            database.beginTransaction();
            for (int i = 0; i < book_infos_update.size(); i++)
            {
                String MID = book_infos_update.get(i).getAsString("MID");
                String CID = book_infos_update.get(i).getAsString("CID");
                String sql = "select * from BOOK_INFO where MID = ? and CID = ?";
                cursor = rawQuery(sql, new String[] { MID, CID });
                cursor.moveToFirst();
                if (cursor.getCount() > 0)
                {
                    // A null STATES throws on equals, which skips setTransactionSuccessful and
                    // rolls back every update already made in this batch.
                    String STATES = cursor.getString(cursor.getColumnIndex("STATES"));
                    if (STATES.equals("1"))
                    {
                        ContentValues values = new ContentValues();
                        values.put("STATES", "3");
                        String where = "MID = ? and CID = ?";
                        update("BOOK_INFO", values, where, new String[] { MID, CID });
                    }
                    else if (STATES.equals("2"))
                    {
                        ContentValues values = new ContentValues();
                        values.put("STATES", "5");
                        String where = "MID = ? and CID = ?";
                        update("BOOK_INFO", values, where, new String[] { MID, CID });
                    }
                }

                if (cursor != null)
                {
                    cursor.close();
                    cursor = null;
                }
            }
            database.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            database.endTransaction();
            // Closes the cursor that was still open when an exception broke out of the loop.
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    public boolean insertBooks(List<ContentValues> book_infos_insert)
    {
        try
        {
            database.beginTransaction();
            for (int i = 0; i < book_infos_insert.size(); i++)
            {
                // Each row is inserted directly on the open connection. A failing row throws, so
                // the whole batch is rolled back and false is returned.
                database.insertOrThrow("BOOK_INFO", null, book_infos_insert.get(i));
            }
            database.setTransactionSuccessful();
            // Returning inside try still runs finally, whose endTransaction commits because the
            // transaction was marked successful just before.
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            database.endTransaction();
        }
    }

    /**
     * Upsert by MID and CID: an existing row at STATES "3" or "4" goes back to "1", one at "5" or
     * "6" goes back to "2", and any other state is kept; only STATES is changed, never the other
     * incoming values. A pair with no row is inserted from the given values. Example: a row at "6"
     * becomes "2", and a new pair is inserted as given.
     */
    public boolean insertOrUpdateBooks(List<ContentValues> book_infos_insert)
    {
        try
        {
            database.beginTransaction();
            for (int i = 0; i < book_infos_insert.size(); i++)
            {
                String MID = book_infos_insert.get(i).getAsString("MID");
                String CID = book_infos_insert.get(i).getAsString("CID");
                String sql = "select * from BOOK_INFO where MID = ? and CID = ?";
                Cursor cursor = rawQuery(sql, new String[] { MID, CID });
                if (cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    String STATES = cursor.getString(cursor.getColumnIndex("STATES"));
                    if (STATES.equals("3")
                            || STATES.equals("4"))
                    {
                        ContentValues values = new ContentValues();
                        values.put("STATES", "1");
                        String where = "MID = ? and CID = ?";
                        update("BOOK_INFO", values, where, new String[] { MID, CID });
                    }
                    else if (STATES.equals("5")
                            || STATES.equals("6"))
                    {
                        ContentValues values = new ContentValues();
                        values.put("STATES", "2");
                        String where = "MID = ? and CID = ?";
                        update("BOOK_INFO", values, where, new String[] { MID, CID });
                    }

                }
                else
                {
                    // 如果数据不存在则插入数据
                    insertOrThrow("BOOK_INFO", book_infos_insert.get(i));
                }

                if (cursor != null)
                {
                    cursor.close();
                }
            }
            database.setTransactionSuccessful();
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            database.endTransaction();
        }
    }

    /**
     * Reads every BOOK_INFO row whose STATES is not 7 and applies the same mapping as
     * insertOrUpdateBooks: "3" or "4" to "1", "5" or "6" to "2". Rows at 7 are never read, and
     * other values stay as they are. Example: a row at "4" ends at "1", while a row at "2" stays
     * at "2".
     */
    public void resetBookStates()
    {
        Cursor cursor = null;
        try
        {
            database.beginTransaction();

            // 重置 STATES 不为 7 的记录的状态
            String sql = "select * from BOOK_INFO where STATES <>7";
            // The updates below run while this cursor is still reading the same table, inside the
            // same transaction.
            cursor = rawQuery(sql, null);
            while (cursor.moveToNext())
            {
                String MID = cursor.getString(cursor.getColumnIndex("MID"));
                String CID = cursor.getString(cursor.getColumnIndex("CID"));
                String STATES = cursor.getString(cursor.getColumnIndex("STATES"));
                if (STATES.equals("3")
                        || STATES.equals("4"))
                {
                    ContentValues values = new ContentValues();
                    values.put("STATES", "1");
                    String where = "MID = ? and CID = ?";
                    update("BOOK_INFO", values, where, new String[] { MID, CID });
                }
                else if (STATES.equals("5")
                        || STATES.equals("6"))
                {
                    ContentValues values = new ContentValues();
                    values.put("STATES", "2");
                    String where = "MID = ? and CID = ?";
                    update("BOOK_INFO", values, where, new String[] { MID, CID });
                }
            }
            database.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            database.endTransaction();
        }
    }

    /**
     * update
     * 
     * @param table
     *            表名
     * @param values
     *            值
     * @param whereClause
     *            where
     * @param whereArgs
     *            where参数
     * @return 更新成功与否
     */
    public boolean update(String table, ContentValues values, String whereClause, String[] whereArgs)
    {

        // True only when at least one row changed; no match and a swallowed exception both give
        // false, so a caller cannot tell the two apart.
        boolean bRet = false;
        try
        {
            int nRet = database.update(table, values, whereClause, whereArgs);
            if (nRet > 0)
            {
                bRet = true;

            }
        }
        catch (Exception e)
        {

        }
        return bRet;
    }

    /**
     * Sets STATES from each entry's integer value on the rows of the named table that match its
     * MID and CID, all in one transaction. An entry with no STATES value throws when it is
     * unboxed, which rolls back the whole batch.
     */
    public void updateStates(String table, List<ContentValues> filemaps)
    {
        // beginTransaction sits outside the try so that endTransaction runs only once a
        // transaction has actually started.
        database.beginTransaction();
        try
        {
            for (int i = 0; i < filemaps.size(); i++)
            {
                String mid = filemaps.get(i).getAsString("MID");
                String cid = filemaps.get(i).getAsString("CID");
                int state = filemaps.get(i).getAsInteger("STATES");
                String updateStates = "update " + table + " set STATES = ? where MID = ? and CID = ?";
                database.execSQL(updateStates, new Object[] { state, mid, cid });
            }
            database.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            database.endTransaction();
        }
    }

    /**
     * Parameters are bound in order to the ? placeholders in sql; the connection must already be
     * open.
     */
    public void execSqlWithArgs(String sql, Object[] params)
    {
        database.execSQL(sql, params);
    }

    /**
     * Writes one PAGE_INFO row per SourceReadBean, numbering PID from 1 in list order and giving
     * every row the same MID, CID, pageStates and PAGESUM. The rows are committed together or not
     * at all, and false is returned after any failure.
     */
    public boolean insertPages(List<SourceReadBean> filemaps, String MID, String CID, String pageStates, String PAGESUM)
    {
        database.beginTransaction();
        try
        {
            for (int i = 0; i < filemaps.size(); i++)
            {
                String PAGEURL = filemaps.get(i).imgurl;
                // Example: the third bean (i = 2) gets PID "3".
                String PID = (i + 1) + "";
                Log.d("test", "PID ------------> " + PID);
                ContentValues values = new ContentValues();
                values.put("MID", MID);
                values.put("CID", CID);
                values.put("PID", PID);
                values.put("PAGESTATES", pageStates);
                values.put("PAGESUM", PAGESUM);
                values.put("PAGEURL", PAGEURL);
                values.put("REFERER", filemaps.get(i).referer);
                database.insertOrThrow("PAGE_INFO", null, values);
            }
            database.setTransactionSuccessful();
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            database.endTransaction();
        }
    }

    /**
     * query
     * 
     * @param table
     *            表名
     * @param columns
     *            列名
     * @param selection
     *            where
     * @param selectionArgs
     *            where参数
     * @param groupBy
     *            group by
     * @param having
     *            having
     * @param orderBy
     *            order by
     * @param limit
     *            limit
     * @return Cursor 查询结果
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
            String orderBy, String limit)
    {
        // The caller owns the returned cursor and must close it; the connection must already be
        // open.
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    /**
     * RAWQUERY
     * 
     * @param sql
     *            SQL语句
     * @param selectionArgs
     *            where参数
     * @return Cursor 查询结果
     */
    public Cursor rawQuery(String sql, String[] selectionArgs)
    {
        // The batch methods above use this for their lookups and close each cursor themselves.
        return database.rawQuery(sql, selectionArgs);
    }

    /**
     * 查询行数
     * 
     * @param table
     *            表名
     * @param selection
     *            where
     * @param selectionArgs
     *            where参数
     * @return int 查询行数
     */
    public int countRows(String table, String selection, String[] selectionArgs)
    {
        int count = 0;
        String[] columns = null;

        String groupBy = null;
        String having = null;
        String orderBy = null;

        // Counts by loading the whole matching result and reading getCount; with null columns
        // every column is fetched. If getCount throws, 0 is returned.
        Cursor cursor = database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        try
        {
            count = cursor.getCount();
            cursor.close();
        }
        catch (Exception e)
        {
            count = 0;
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return count;
    }

    // The older download manager (downloadmamager) and the bookmark and delete lists call the
    // operations above under these names.
    public void openDatabase()
    {
        open();
    }

    public Cursor queryBySql(String sql, String[] selectionArgs)
    {
        // Unlike rawQuery, this opens the connection first.
        open();
        return rawQuery(sql, selectionArgs);
    }

    public boolean updateData(String table, ContentValues values, String whereClause, String[] whereArgs)
    {
        return update(table, values, whereClause, whereArgs);
    }

    public boolean deleteData(String table, String whereClause, String[] whereArgs)
    {
        return delete(table, whereClause, whereArgs);
    }

    public int getCount(String table, String selection, String[] selectionArgs)
    {
        return countRows(table, selection, selectionArgs);
    }

    public long insertPageInfo(String table, ContentValues values)
    {
        // Goes through insert, so it also opens the connection and uses "id" as the null column.
        return insert(table, values);
    }

    /**
     * Stores a chapter's page addresses (a JSON array, in page order) as PAGE_INFO rows with PIDs
     * 1, 2, 3 ..., all in one transaction; false when any row fails.
     */
    public boolean executeLongSQLs(JSONArray urls, String MID, String CID, String pageStates, String PAGESUM)
    {
        // open() runs first so that the transaction starts on a live connection.
        open();
        database.beginTransaction();
        try
        {
            for (int i = 0; i < urls.length(); i++)
            {
                ContentValues values = new ContentValues();
                values.put("MID", MID);
                values.put("CID", CID);
                values.put("PID", String.valueOf(i + 1));
                values.put("PAGESTATES", pageStates);
                values.put("PAGESUM", PAGESUM);
                // optString does not throw for a missing element, so only the insert can end the
                // loop early; unlike insertPages, no REFERER is stored.
                values.put("PAGEURL", urls.optString(i));
                database.insertOrThrow("PAGE_INFO", null, values);
            }
            database.setTransactionSuccessful();
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            database.endTransaction();
        }
    }

    public Context getContext()
    {
        return context;
    }

    /**
     * The new context takes effect only when open() next builds a helper, which happens after the
     * connection has been closed.
     */
    public void setContext(Context context)
    {
        this.context = context;
    }

    /**
     * Reads CUR_UPDATE_CID, PROCESSTYPE and ICONURL from the first BOOK_INFO row for this MID, or
     * returns null when there is none. With several rows for the MID, the query has no ORDER BY,
     * so which row comes first is up to SQLite.
     */
    public DownloadBean getDownloadInfo(int mid)
    {
        DownloadBean bean = null;

        String sql = "select * from BOOK_INFO where MID = " + mid;
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst())
        {
            bean = new DownloadBean();
            String CUR_UPDATE_CID = cursor.getString(cursor.getColumnIndex("CUR_UPDATE_CID"));
            String PROCESSTYPE = cursor.getString(cursor.getColumnIndex("PROCESSTYPE"));
            String ICON_RUL = cursor.getString(cursor.getColumnIndex("ICONURL"));
            bean.setCUR_UPDATE_CID(CUR_UPDATE_CID);
            bean.setPROCESSTYPE(PROCESSTYPE);
            bean.setICON_RUL(ICON_RUL);
        }
        cursor.close();
        return bean;
    }

    /**
     * Lists CID and CNAME for every row of this MID whose STATES is 7; the list is empty when
     * there are none.
     */
    public List<DownloadBean> getDownloadList(int mid)
    {
        String sql = "select cid, cname from BOOK_INFO where MID = " + mid + " and STATES = 7";
        Cursor cursor = database.rawQuery(sql, null);
        List<DownloadBean> list = new ArrayList<DownloadBean>();
        while (cursor.moveToNext())
        {
            DownloadBean bean = new DownloadBean();

            String CID = cursor.getString(cursor.getColumnIndex("CID"));
            String CNAME = cursor.getString(cursor.getColumnIndex("CNAME"));
            bean.setCID(CID);
            bean.setCNAME(CNAME);
            list.add(bean);
        }

        cursor.close();
        return list;
    }

    /**
     * Runs outside any transaction and discards the row id, and SQLiteDatabase.insert reports a
     * failure as -1 instead of throwing.
     */
    public void insertComicInfo(Comic_InfoBean bean)
    {
        ContentValues values = new ContentValues();
        values.put("mid", bean.getMid());
        values.put("brief", bean.getBrief());
        values.put("author", bean.getAuthor());
        values.put("subjectname", bean.getSubjectname());
        values.put("keyword", bean.getKeyword());
        values.put("updatedate", bean.getUpdatedate());
        database.insert("COMIC_INFO", null, values);
    }

    /**
     * Closes the connection after the delete; because open() checks isOpen(), the next call to it
     * reconnects.
     */
    public void deleteComicInfo(int MID)
    {
        String sql = "delete from COMIC_INFO where MID = " + MID;
        database.execSQL(sql);
        database.close();
    }

    /**
     * Rewrites all listed columns, mid included, of the COMIC_INFO row whose MID equals the bean's
     * mid; nothing changes when no row matches.
     */
    public void updateComicInfo(Comic_InfoBean bean)
    {
        ContentValues values = new ContentValues();
        values.put("mid", bean.getMid());
        values.put("brief", bean.getBrief());
        values.put("author", bean.getAuthor());
        values.put("subjectname", bean.getSubjectname());
        values.put("keyword", bean.getKeyword());
        values.put("updatedate", bean.getUpdatedate());
        String[] args = { String.valueOf(bean.getMid()) };
        database.update("COMIC_INFO", values, "MID=?", args);
    }

    /**
     * Returns null when no COMIC_INFO row has this MID, otherwise the fields of the first matching
     * row.
     */
    public Comic_InfoBean getComicInfo(int MID)
    {
        Comic_InfoBean bean = new Comic_InfoBean();
        String sql = "select * from COMIC_INFO where MID = " + MID;
        Cursor cursor = database.rawQuery(sql, null);
        // On an empty result moveToFirst just returns false, so the getCount check that follows
        // decides the branch.
        cursor.moveToFirst();
        if (cursor.getCount() > 0)
        {
            bean.setMid(cursor.getInt(cursor.getColumnIndex("MID")));
            bean.setBrief(cursor.getString(cursor.getColumnIndex("BRIEF")));
            bean.setAuthor(cursor.getString(cursor.getColumnIndex("AUTHOR")));
            bean.setSubjectname(cursor.getString(cursor.getColumnIndex("SUBJECTNAME")));
            bean.setKeyword(cursor.getString(cursor.getColumnIndex("KEYWORD")));
            bean.setUpdatedate(cursor.getString(cursor.getColumnIndex("UPDATEDATE")));
            cursor.close();
        }
        else
        {
            bean = null;
            cursor.close();
        }
        return bean;
    }

    /**
     * Collects every MID in COMIC_INFO in query order; the list is empty when the table is.
     */
    public List<Integer> getAllComicIds()
    {
        List<Integer> list = new ArrayList<Integer>();
        String sql = "select MID from COMIC_INFO";
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext())
        {
            list.add(cursor.getInt(cursor.getColumnIndex("MID")));
        }
        cursor.close();
        return list;
    }

    /**
     * Brings ADVERT_INFO in line with the given list without deleting rows: known ADIDs are
     * updated, new ones are inserted, and stored ADIDs missing from the list get ISONPAUSE 1. No
     * transaction is used, so a failure partway leaves the earlier writes in place. Example: with
     * a and b stored and b and c incoming, b is updated, c is inserted and a is paused.
     */
    public void syncAdverts(List<GetproadBean> adverts)
    {
        Cursor cursor = rawQuery("select * from ADVERT_INFO", null);
        List<String> list = new ArrayList<String>();
        while (cursor.moveToNext())
        {
            list.add(cursor.getString(cursor.getColumnIndex("ADID")));
        }
        cursor.close();

        for (int i = 0; i < adverts.size(); i++)
        {
            ContentValues providerValues = new ContentValues();

            providerValues.put("ADID", adverts.get(i).id);
            providerValues.put("TITLE", adverts.get(i).title);
            providerValues.put("CORNERMARK", adverts.get(i).cornermark);
            providerValues.put("IMAGEURL", adverts.get(i).imageurl);
            providerValues.put("TARGETMETHOD", adverts.get(i).targetmethod);
            providerValues.put("TARGETARGUMENT", adverts.get(i).targetargument);
            providerValues.put("STARTTIME", adverts.get(i).starttime);
            providerValues.put("ENDTIME", adverts.get(i).endtime);
            // Each advert in the list is marked as not paused, so a stored advert that was paused
            // earlier resumes when it reappears.
            providerValues.put("ISONPAUSE", 0);

            // Checked with equals against the ADIDs read before any write, so inserts made in this
            // loop do not affect later checks; two incoming entries with the same new id both take
            // the insert branch.
            boolean bUpdate = list.contains(adverts.get(i).id);

            if (bUpdate)// 更新
            {
                String[] args = { adverts.get(i).id };
                database.update("ADVERT_INFO", providerValues, "ADID=?", args);
            }
            else
            // 插入
            {
                // ISDELETE and DELETETIME are set only on insert, so an update keeps the values
                // already stored.
                providerValues.put("ISDELETE", 0);
                providerValues.put("DELETETIME", "2014-07-22 18:30");
                database.insert("ADVERT_INFO", null, providerValues);
            }
        }

        // Iterates over the ADIDs read at the start, so adverts inserted above are never
        // considered for pausing.
        for (int j = 0; j < list.size(); j++)
        {
            boolean bAdd = false;
            for (int k = 0; k < adverts.size(); k++)
            {
                if (list.get(j) == adverts.get(k).id || list.get(j).equals(adverts.get(k).id))
                {
                    bAdd = true;
                }
            }

            if (!bAdd)
            {
                ContentValues values = new ContentValues();
                values.put("ISONPAUSE", 1);
                String deleteSelect = "ADID=?";
                String[] deleteSelectArgs = { list.get(j) };
                database.update("ADVERT_INFO", values, deleteSelect, deleteSelectArgs);
            }
        }
    }
}
