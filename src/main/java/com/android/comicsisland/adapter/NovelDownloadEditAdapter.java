/*
 * A ListView adapter over DownloadBean rows that it holds in a public list field. setData swaps in
 * the caller's list, and updateDownloadState writes status and position strings into the matching
 * beans, then redraws. Each checkbox writes selectStates back into its bean, so the screen reads
 * the selection from the beans rather than from the views.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.bean.DownloadBean;
import com.android.comicsisland.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded novel chapters on the download edit screen: each with a box to select it for
 * deleting or downloading, its name and how far its download is.
 */
public class NovelDownloadEditAdapter extends BaseAdapter {

    /**
     * Public, and setData replaces it with the caller's own list, so the screen and the adapter
     * work on the same beans.
     */
    public List<DownloadBean> list = new ArrayList<DownloadBean>();
    private final Context context;
    private final ListView listView;

    public NovelDownloadEditAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
    }

    public void setData(List<DownloadBean> downloads) {
        list = downloads;
        notifyDataSetChanged();
    }

    /** Shows a download's new state (and page reached) on its row. */
    public void updateDownloadState(String mid, String cid, String chapterId, int status, int pageNum) {
        // Matches on both MID and CID and updates every matching bean, not just the first. mid and
        // cid must be non-null because equals is called on them. For example, status 2 and pageNum
        // 15 store "2" and "15", and the state text then shows "15".
        for (DownloadBean bean : list) {
            if (mid.equals(bean.getMID()) && cid.equals(bean.getCID())) {
                bean.setSTATUS(String.valueOf(status));
                bean.setPOS(String.valueOf(pageNum));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DownloadBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_novel_download_edit, parent, false);
        }
        final DownloadBean bean = list.get(position);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.novelDownEdit_check);
        // The old listener is cleared before setChecked, so restoring a recycled row's box does
        // not fire the previous bean's listener and change that bean's selection.
        checkBox.setOnCheckedChangeListener(null);
        // Only selectStates 1 shows as checked, and any other value shows unchecked.
        checkBox.setChecked(bean.getSelectStates() == 1);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes 1 or 0 to the bean this row shows now, because the listener is made again
                // on each bind.
                bean.setSelectStates(isChecked ? 1 : 0);
            }
        });
        ((TextView) convertView.findViewById(R.id.novelDownEdit_name)).setText(bean.getCNAME());
        ((TextView) convertView.findViewById(R.id.novelDownEdit_state)).setText(bean.getPOS());
        return convertView;
    }
}
