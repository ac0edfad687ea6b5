/*
 * Lists the comics read on this device from the MY_HISTORY table, most recently read first, and
 * reopens the reader where each was left. refresh reads every row anew into beans and hands them
 * to the adapter. A tap packs the tapped bean into a Bundle for the reading screen. The adapter is
 * made together with the fragment and set on the list that createListView makes.
 */
package com.android.comicsisland.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.activity.ComicViewActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.HistoryBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The "history" page of the bookrack: the comics read (MY_HISTORY), the one read last first, with
 * the chapter read and how far the comic is updated; a tap goes on reading at the page left. An
 * empty page on the DIY and my-discussions screens (the latter passes "targetuserid" and
 * "isShowDynamic").
 */
public class HistoryFragment extends BookShelfPageFragment {

    /**
     * Made with the fragment rather than in createListView, so a list built again reuses it along
     * with the rows set by the last refresh.
     */
    private final HistoryAdapter adapter = new HistoryAdapter();

    @Override
    protected AbsListView createListView() {
        ListView list = new ListView(getActivity());
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void refresh() {
        List<HistoryBean> history = new ArrayList<HistoryBean>();
        // select * returns every column, and each column is then looked up by name, so the column
        // order of MY_HISTORY does not matter.
        Cursor cursor = DatabaseHelper.getInstance(getActivity()).rawQuery("select * from MY_HISTORY order by readtime desc", null);
        try {
            while (cursor.moveToNext()) {
                HistoryBean bean = new HistoryBean();
                bean.setMID(cursor.getInt(cursor.getColumnIndex("MID")));
                bean.setMNAME(cursor.getString(cursor.getColumnIndex("MNAME")));
                bean.setCID(cursor.getInt(cursor.getColumnIndex("CID")));
                bean.setCNAME(cursor.getString(cursor.getColumnIndex("CNAME")));
                bean.setCNUM(cursor.getInt(cursor.getColumnIndex("CNUM")));
                bean.setCLICKPID(cursor.getInt(cursor.getColumnIndex("CLICKPID")));
                bean.setLOGOURL(cursor.getString(cursor.getColumnIndex("LOGOURL")));
                bean.setLASTUPCID(cursor.getInt(cursor.getColumnIndex("LASTUPCID")));
                bean.setPROCESSTYPE(cursor.getString(cursor.getColumnIndex("PROCESSTYPE")));
                history.add(bean);
            }
        } finally {
            // Closed in finally so that a failing row read does not leave the cursor open.
            cursor.close();
        }
        // The beans keep the query's order, so position 0 is the comic read most recently.
        adapter.setList(history);
    }

    /** Opens the reader at the chapter and page left, as the "my" screen's history does. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HistoryBean bean = adapter.getItem(position);
        Bundle readInfo = new Bundle();
        // The int ids and the chapter number go in as strings via + ""; only the page, CLICKPID,
        // goes in as an int, under pagerPosition.
        readInfo.putString("bookid", bean.getMID() + "");
        readInfo.putString("partid", bean.getCID() + "");
        readInfo.putString("bookname", bean.getMNAME());
        // The chapter name CNAME goes under "partnum", and the chapter number CNUM goes under
        // "partnumber".
        readInfo.putString("partnum", bean.getCNAME());
        readInfo.putString("coverurl", bean.getLOGOURL());
        readInfo.putString("partnumber", bean.getCNUM() + "");
        readInfo.putString("processtype", bean.getPROCESSTYPE());
        readInfo.putInt("pagerPosition", bean.getCLICKPID());
        Intent intent = new Intent(getActivity(), ComicViewActivity.class);
        intent.putExtra("readinfo", readInfo);
        startActivity(intent);
    }

    /**
     * An inner class, not a static one: initView uses the fragment's getString, so rows can be
     * bound only while the fragment is attached.
     */
    class HistoryAdapter extends BaseListAdapter<HistoryBean> {
        @Override
        public int getContentView() {
            return R.layout.history_listview_item;
        }

        @Override
        public void initView(View view, int position, ViewGroup parent) {
            // Example: with LASTUPCID 120, the update line shows the detial_updata text followed
            // by "120".
            HistoryBean bean = getItem(position);
            ((TextView) getView(view, R.id.bookName)).setText(bean.getMNAME());
            ((TextView) getView(view, R.id.readPart)).setText(bean.getCNAME());
            ((TextView) getView(view, R.id.updataPart)).setText(getString(R.string.detial_updata) + bean.getLASTUPCID());
            // The cover is loaded by URL through the shared ImageLoader, which fills the view when
            // the image arrives.
            ImageLoader.getInstance().displayImage(bean.getLOGOURL(), (ImageView) getView(view, R.id.imageView));
        }
    }
}
