/*
 * Shows each topic the user follows as one text row, filled from the bean's content field. It
 * extends HFRecyclerAdapter rather than BaseRecyclerAdapter, and the constructor passes only the
 * layout id to it.
 */
package com.android.comicsisland.adapter;

import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.RecommendTopicBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quadelia.hfrecyleviewlib.HFRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

/**
 * The topics a user follows, each by its name.
 */
public class WeiboTopicAdapter extends HFRecyclerAdapter<RecommendTopicBean> {

    public WeiboTopicAdapter(int layoutId, DisplayImageOptions options) {
        super(layoutId);
    }

    @Override
    protected void onBindData(BaseViewHolder holder, RecommendTopicBean topic, int dataPosition) {
        ((TextView) holder.itemView.findViewById(R.id.topic_name)).setText(topic.content);
    }
}
