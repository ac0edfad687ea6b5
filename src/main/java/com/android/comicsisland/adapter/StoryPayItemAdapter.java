/*
 * Builds its four choices once, in the constructor, from the payment bean's remaining-chapter
 * count. Each choice is drawn as a name that is disabled when too few chapters remain and selected
 * while it is checked.
 */
package com.android.comicsisland.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.story.StoryPartPayBean;
import com.android.comicsisland.bean.story.StoryPayItemBean;

/**
 * The choices of the novel pay sheet: this chapter, then the next 10, 50 and 100 chapters where
 * the book has that many left. The first choice starts selected.
 */
public class StoryPayItemAdapter extends ChoiceListAdapter<StoryPayItemBean> {

    private static final int[] SIZES = {1, 10, 50, 100};

    public StoryPayItemAdapter(StoryPartPayBean payBean) {
        // A null bean or a count below one is treated as one chapter; with 30 remaining, 1 and 10
        // are enabled and 50 and 100 are disabled.
        int remaining = payBean == null ? 1 : Math.max(1, payBean.partIdsSize);
        for (int size : SIZES) {
            StoryPayItemBean item = new StoryPayItemBean();
            item.partSize = String.valueOf(size);
            item.name = String.valueOf(size);
            item.enable = size <= remaining;
            // This is true only for the first item added, provided the list starts empty, so the
            // size-1 choice starts checked.
            item.checked = list.isEmpty();
            list.add(item);
        }
    }

    @Override
    protected boolean isChecked(StoryPayItemBean item) {
        return item.checked;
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
