/*
 * Shows the novel book lists, one per row, with the list's name from cn and its introduction from
 * es.
 */
package com.android.comicsisland.adapter.story;

import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.story.StoryCategoryAsBean;
import com.quadelia.hfrecyleviewlib.BaseRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

/**
 * The novel book lists: name and introduction.
 */
public class StoryListAdapter extends BaseRecyclerAdapter<StoryCategoryAsBean> {

    public StoryListAdapter(int layoutId) {
        super(layoutId);
    }

    /**
     * Both texts are set exactly as the bean holds them.
     */
    @Override
    protected void onBindData(BaseViewHolder holder, StoryCategoryAsBean item, int dataPosition) {
        ((TextView) holder.itemView.findViewById(R.id.storyList_name)).setText(item.cn);
        ((TextView) holder.itemView.findViewById(R.id.storyList_intro)).setText(item.es);
    }
}
