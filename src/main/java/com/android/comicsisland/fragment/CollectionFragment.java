/*
 * Reads the collected comics from the local MY_COLLECTION table into the shared
 * MyConstants.collectionList and shows them through BookRackGridAdapter. The page binds its
 * adapter and subscribes to EventBus only inside BookShelfActivity2. refresh rebuilds the shared
 * list from the database each time it runs, both from the base class's onResume and from the
 * string event. onItemClick reads the same list by position. A tap checks BOOK_INFO for a download
 * before it requires a network, opens BookDetailActivity, and then resets the comic's update count
 * in both the table and the list.
 */
package com.android.comicsisland.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.adapter.BookRackGridAdapter;
import com.android.comicsisland.bean.CollectionBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.tools.MyConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

/**
 * The "collection" page of the bookrack: the collected comics (MY_COLLECTION), the one read last
 * first, as a grid of covers; a tap opens the comic's detail. It reloads when the bookrack's
 * collections were merged or synced ("refresh_collect_shelf"). An empty page on the my-discussions
 * screen.
 */
public class CollectionFragment extends BookShelfPageFragment {

    /**
     * Draws MyConstants.collectionList, so positions in onItemClick index that same list.
     */
    private BookRackGridAdapter adapter;

    @Override
    protected AbsListView createListView() {
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(3);
        // Gets the screen height and width in pixels, and a placeholder drawable for covers that
        // are still loading.
        adapter = new BookRackGridAdapter(getActivity(), 0, getResources().getDisplayMetrics().heightPixels,
                getResources().getDisplayMetrics().widthPixels, ImageLoader.getInstance(),
                new ImageOptionsBuilder().build(R.drawable.loading_bookrack));
        // the adapter draws the shared collection list, which only the bookrack fills for this page
        if (bookShelf() != null) {
            grid.setAdapter(adapter);
        }
        return grid;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers only under the bookrack, matching the adapter binding, so on other screens no
        // event leads to refresh.
        if (bookShelf() != null) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // isRegistered covers the pages that never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus delivers each posted String here on the main thread; any string other than this one
     * is ignored.
     */
    public void onEventMainThread(String event) {
        if ("refresh_collect_shelf".equals(event)) {
            refresh();
        }
    }

    @Override
    public void refresh() {
        // The shared list is cleared first, so it always equals the table's rows at this moment,
        // latest readtime first.
        MyConstants.collectionList.clear();
        Cursor cursor = DatabaseHelper.getInstance(getActivity()).rawQuery("select * from MY_COLLECTION order by readtime desc", null);
        try {
            while (cursor.moveToNext()) {
                CollectionBean bean = new CollectionBean();
                bean.setMID(cursor.getInt(cursor.getColumnIndex("MID")));
                bean.setBIGMID(cursor.getInt(cursor.getColumnIndex("BIGMID")));
                bean.setMNAME(cursor.getString(cursor.getColumnIndex("MNAME")));
                bean.setLOGOURL(cursor.getString(cursor.getColumnIndex("LOGOURL")));
                bean.setUpdateNum(cursor.getString(cursor.getColumnIndex("UPDATEPARTNUM")));
                MyConstants.collectionList.add(bean);
            }
        } finally {
            // The finally block closes the cursor even if reading a column throws.
            cursor.close();
        }
        // adapter is set in createListView, so refresh must not run before the view has been made.
        adapter.notifyDataSetChanged();
    }

    /** Opens the comic's detail (offline only when it was downloaded) and clears its update count. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CollectionBean bean = MyConstants.collectionList.get(position);
        DatabaseHelper database = DatabaseHelper.getInstance(getActivity());
        Cursor cursor = database.rawQuery("select MID from BOOK_INFO where BIGMID = ?", new String[] { String.valueOf(bean.getBIGMID()) });
        // Any row in BOOK_INFO with this BIGMID counts as downloaded.
        boolean downloaded = cursor.getCount() > 0;
        cursor.close();
        // With no download and no network, the comic's name is formatted into net_error and
        // nothing opens.
        if (!downloaded && !CommonUtils.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), String.format(getString(R.string.net_error), bean.getMNAME()), Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(getActivity(), BookDetailActivity.class);
        intent.putExtra("bigBookId", String.valueOf(bean.getBIGMID()));
        // CLEAR_TOP reuses a detail screen already in the task and drops the screens above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        ContentValues update = new ContentValues();
        update.put("UPDATEPARTNUM", "0");
        // The reset is written after the detail is started. The row is matched by MID, while the
        // detail was opened by BIGMID.
        database.update("MY_COLLECTION", update, "MID = ?", new String[] { String.valueOf(bean.getMID()) });
        // Updating the bean keeps the grid in step without a reload; the next refresh also reads
        // the 0 from the table.
        bean.setUpdateNum("0");
    }
}
