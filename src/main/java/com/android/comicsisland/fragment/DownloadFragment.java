/*
 * Builds the bookrack's download list from the local BOOK_INFO table, one row per comic, each with
 * a status worked out from its chapters' states. refresh reads every row anew and hands the list
 * to the adapter made in createListView. A tap reads the comic's id and name back from that
 * adapter and passes them to the download management screen.
 */
package com.android.comicsisland.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.comicsisland.activity.DownloadManagementActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.adapter.DownloadAdapter2;
import com.android.comicsisland.bean.DownloadBean;
import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.tools.PrefsUtil;
import com.android.comicsisland.utils.StorageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The "download" page of the bookrack: one row per downloaded comic of BOOK_INFO, the one added
 * last first, with its state (2 downloading, 5 waiting or paused, 6 failed, 7 all chapters done) as
 * the download list shows it; a tap opens the comic's download management. An empty page on the DIY
 * screen.
 */
public class DownloadFragment extends BookShelfPageFragment {

    /**
     * Made in createListView; refresh and onItemClick both go through it, so both need the list
     * view to be made first.
     */
    private DownloadAdapter2 adapter;

    @Override
    protected AbsListView createListView() {
        ListView list = new ListView(getActivity());
        adapter = new DownloadAdapter2(getActivity(), ImageLoader.getInstance(),
                new ImageOptionsBuilder().build(R.drawable.loading_bookrack), DatabaseOperator.getInstance(getActivity()));
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void refresh() {
        List<DownloadBean> downloads = new ArrayList<DownloadBean>();
        DatabaseOperator database = DatabaseOperator.getInstance(getActivity());
        // The database helper is opened before its queries run.
        database.open();
        // Subquery A counts each comic's BOOK_INFO rows, its chapters, as TOTCOUNT; subquery B
        // counts the rows in state 7 as COUNT, and the left join with COALESCE gives 0 for a comic
        // with none. Example: a comic with 5 rows, 3 of them in state 7, gives TOTCOUNT 5 and
        // COUNT 3.
        Cursor cursor = database.rawQuery("SELECT A.TOTCOUNT, A.MID, A.MNAME, A.CUR_UPDATE_CID, A.ICONURL, A.ADDTIME, A.PROCESSTYPE, COALESCE(B.COUNT, 0) AS COUNT "
                + "FROM (SELECT COUNT(MID) AS TOTCOUNT, MID, MNAME, CUR_UPDATE_CID, ICONURL, ADDTIME, PROCESSTYPE FROM BOOK_INFO GROUP BY MID) A "
                + "LEFT JOIN (SELECT MID, COUNT(CID) AS COUNT FROM BOOK_INFO WHERE STATES == 7 GROUP BY MID) B ON A.MID == B.MID ORDER BY A.ADDTIME DESC", null);
        // The finally block closes the cursor even if reading a row throws.
        try {
            while (cursor.moveToNext()) {
                DownloadBean item = new DownloadBean();
                String mid = cursor.getString(cursor.getColumnIndex("MID"));
                item.setMID(mid);
                item.setMNAME(cursor.getString(cursor.getColumnIndex("MNAME")));
                item.setICON_RUL(cursor.getString(cursor.getColumnIndex("ICONURL")));
                item.setCUR_UPDATE_CID(cursor.getString(cursor.getColumnIndex("CUR_UPDATE_CID")));
                // CID_TOTAL receives COUNT, the number of finished chapters, not the total.
                item.setCID_TOTAL(cursor.getString(cursor.getColumnIndex("COUNT")));
                item.setPROCESSTYPE(cursor.getString(cursor.getColumnIndex("PROCESSTYPE")));
                item.setTOTCOUNT(cursor.getString(cursor.getColumnIndex("TOTCOUNT")));
                // Any chapter in state 1 or 2 marks the whole comic as downloading, ahead of the
                // other checks.
                if (countChapters(database, mid, "1", "2") > 0) {
                    item.setSTATUS("2");
                } else if (item.getTOTCOUNT().equals(item.getCID_TOTAL())) {
                    item.setSTATUS("7");
                    item.setPOSTXT(StorageUtils.formatSize(new File(PrefsUtil.getString(getActivity(), "DownloadPath", "path", "") + "/" + mid)));
                } else {
                    // Otherwise, a chapter in state 3 or 5 marks the comic waiting or paused; with
                    // none, say 5 rows of which 3 are done and 2 are in other states, it is marked
                    // failed.
                    item.setSTATUS(countChapters(database, mid, "3", "5") > 0 ? "5" : "6");
                }
                downloads.add(item);
            }
        } finally {
            cursor.close();
        }
        adapter.setItems(downloads);
        adapter.notifyDataSetChanged();
    }

    /** How many of the comic's chapters are in either state. */
    private int countChapters(DatabaseOperator database, String mid, String state, String otherState) {
        Cursor cursor = database.rawQuery("select CID from BOOK_INFO where MID = ? and (STATES = ? or STATES = ?)",
                new String[] { mid, state, otherState });
        try {
            // The number of matching rows is the count, and the finally block closes the cursor
            // before the value is returned.
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), DownloadManagementActivity.class);
        // The position indexes the adapter's items, in the order refresh gave them.
        intent.putExtra("MID", adapter.getItem(position).getMID());
        intent.putExtra("NAME", adapter.getItem(position).getMNAME());
        startActivity(intent);
    }
}
