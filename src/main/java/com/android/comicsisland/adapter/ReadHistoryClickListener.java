/*
 * Opens a downloaded chapter for reading and keeps the MY_HISTORY table in step with it. If the
 * book already has a history row, that row gets the new chapter, name, number and read time, and
 * the saved page is kept only when the chapter is unchanged. Otherwise a new row is inserted,
 * taking author and update date from COMIC_INFO when that table has the book. The history row is
 * then read back for PARTVERSION and SOURCEPARTURL. Finally ComicViewActivity starts with a
 * readinfo bundle carrying the book, chapter and starting page.
 */
package com.android.comicsisland.adapter;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.android.comicsisland.activity.ComicViewActivity;
import com.android.comicsisland.activity.TabSelectActivity;
import com.android.comicsisland.bean.DownloadBean;
import com.android.comicsisland.helper.AppState;
import com.android.comicsisland.utils.CommonUtils;

import java.util.Date;

class ReadHistoryClickListener implements View.OnClickListener {
    final DownloadAdapter adapter;
    private final int position;

    ReadHistoryClickListener(DownloadAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Bound to the bean's MID; only the first returned row is read.
        String sql = "select mid,cid,cname,cnum,clickpid from MY_HISTORY where mid=?";
        Cursor cursor = adapter.downloadManager.rawQuery(sql, new String[] {
            adapter.downloads.get(position).MID
        });
        int count = cursor.getCount();
        // On an empty cursor moveToFirst just returns false; the row is read only when count is
        // positive.
        cursor.moveToFirst();
        int pagerPosition;
        if (count > 0) {
            ContentValues contentvalues = new ContentValues();
            // CID is kept as a string in DownloadBean and must parse as an integer here. A null or
            // non-numeric value throws before the update runs.
            contentvalues.put("cid", Integer.valueOf(Integer.parseInt(adapter.downloads.get(position).CID)));
            contentvalues.put("cname", adapter.downloads.get(position).CNAME);
            contentvalues.put("readtime", CommonUtils.formatDate(new Date()));
            contentvalues.put("cnum", Integer.valueOf(adapter.downloads.get(position).CNUM));
            // Reset on this path only; the insert path leaves AppState.pageIndex unchanged.
            AppState.pageIndex = 0;
            // Another chapter than the stored one starts again at the first page
            if (cursor.getString(cursor.getColumnIndex("CID")) != adapter.downloads.get(position).getCID() && !cursor.getString(cursor.getColumnIndex("CID")).equals(adapter.downloads.get(position).getCID())) {
                contentvalues.put("CLICKPID", Integer.valueOf(0));
                pagerPosition = 0;
            } else {
                // Same chapter, so reading resumes at the stored CLICKPID, which must be an
                // integer string.
                pagerPosition = Integer.parseInt(cursor.getString(cursor.getColumnIndex("CLICKPID")));
            }
            // The update matches on the bean's MID, the same id used in the query above.
            adapter.downloadManager.update("MY_HISTORY", contentvalues, "mid=?", new String[] {
                adapter.downloads.get(position).MID
            });
            cursor.close();
        } else {
            cursor.close();
            sql = "select * from COMIC_INFO where MID = " + adapter.downloads.get(position).MID;
            cursor = adapter.downloadManager.rawQuery(sql, null);
            String author;
            String lastUpdateTime;
            // When COMIC_INFO has no row for the book, author and update time are stored as empty
            // strings.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                author = cursor.getString(cursor.getColumnIndex("AUTHOR"));
                lastUpdateTime = cursor.getString(cursor.getColumnIndex("UPDATEDATE"));
            } else {
                author = "";
                lastUpdateTime = "";
            }
            cursor.close();
            ContentValues newRow = new ContentValues();
            newRow.put("mid", Integer.valueOf(Integer.parseInt(adapter.downloads.get(position).MID)));
            newRow.put("mname", adapter.downloads.get(position).MNAME);
            newRow.put("cid", Integer.valueOf(Integer.parseInt(adapter.downloads.get(position).CID)));
            newRow.put("cname", adapter.downloads.get(position).CNAME);
            newRow.put("cnum", Integer.valueOf(adapter.downloads.get(position).CNUM));
            newRow.put("author", author);
            newRow.put("logourl", adapter.downloads.get(position).ICON_RUL);
            newRow.put("readtime", CommonUtils.formatDate(new Date()));
            newRow.put("LASTUPTIME", lastUpdateTime);
            newRow.put("processtype", adapter.downloads.get(position).PROCESSTYPE);
            // A new row starts with upflag 0 and a fixed pageurl text.
            newRow.put("upflag", Integer.valueOf(0));
            newRow.put("pageurl", "nulll");
            // A blank CUR_UPDATE_CID is stored as 0; any other value must parse as an integer.
            if (CommonUtils.isEmpty(adapter.downloads.get(position).CUR_UPDATE_CID)) {
                newRow.put("lastupcid", Integer.valueOf(0));
            } else {
                newRow.put("lastupcid", Integer.valueOf(Integer.parseInt(adapter.downloads.get(position).CUR_UPDATE_CID)));
            }
            adapter.downloadManager.insert("MY_HISTORY", newRow);
            // A newly inserted history always opens at page 0.
            pagerPosition = 0;
        }
        DownloadBean downloadbean = adapter.downloads.get(position);
        // Reads back the row just updated or inserted, so both paths supply PARTVERSION and
        // SOURCEPARTURL. If no row returns, both default to empty strings.
        String historySql = "select * from MY_HISTORY where MID = " + downloadbean.MID;
        cursor = adapter.downloadManager.rawQuery(historySql, null);
        String partVersion;
        String sourcePartUrl;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            partVersion = cursor.getString(cursor.getColumnIndex("PARTVERSION"));
            sourcePartUrl = cursor.getString(cursor.getColumnIndex("SOURCEPARTURL"));
        } else {
            sourcePartUrl = "";
            partVersion = "";
        }
        cursor.close();
        Bundle bundle = new Bundle();
        bundle.putString("bigbookid", downloadbean.getBIGBOOKID());
        bundle.putString("updatacname", downloadbean.getCUR_UPDATE_CID());
        bundle.putString("partversion", partVersion);
        bundle.putString("sourceparturl", sourcePartUrl);
        bundle.putString("bookid", downloadbean.getMID());
        bundle.putString("partid", downloadbean.getCID());
        bundle.putString("bookname", downloadbean.getMNAME());
        bundle.putString("partnum", downloadbean.getCNAME());
        bundle.putString("coverurl", downloadbean.getICON_RUL());
        bundle.putString("partnumber", String.valueOf(downloadbean.getCNUM()));
        // Starting page for the reader: the saved CLICKPID for the same chapter, otherwise 0.
        bundle.putInt("pagerPosition", pagerPosition);
        Intent intent = new Intent();
        intent.putExtra("readinfo", bundle);
        intent.setClass(adapter.context, ComicViewActivity.class);
        // Needed because the adapter's context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        adapter.context.startActivity(intent);
    }
}
