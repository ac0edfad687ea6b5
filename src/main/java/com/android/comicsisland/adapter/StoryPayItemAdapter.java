package com.android.comicsisland.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.story.StoryPartPayBean;
import com.android.comicsisland.bean.story.StoryPayItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The choices of the novel pay sheet: this chapter, then the next 10, 50 and 100 chapters where
 * the book has that many left. The first choice starts selected.
 */
public class StoryPayItemAdapter extends BaseAdapter {

    private static final int[] SIZES = {1, 10, 50, 100};

    public List<StoryPayItemBean> list = new ArrayList<StoryPayItemBean>();

    public StoryPayItemAdapter(StoryPartPayBean payBean) {
        int remaining = payBean == null ? 1 : Math.max(1, payBean.partIdsSize);
        for (int size : SIZES) {
            StoryPayItemBean item = new StoryPayItemBean();
            item.partSize = String.valueOf(size);
            item.name = String.valueOf(size);
            item.enable = size <= remaining;
            item.checked = list.isEmpty();
            list.add(item);
        }
    }

    public int getSelectedPosition() {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).checked) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public StoryPayItemBean getItem(int position) {
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_story_pay, parent, false);
        }
        StoryPayItemBean item = list.get(position);
        TextView nameView = (TextView) convertView.findViewById(R.id.storyPayItem_name);
        nameView.setText(item.name);
        nameView.setEnabled(item.enable);
        nameView.setSelected(item.checked);
        return convertView;
    }
}
