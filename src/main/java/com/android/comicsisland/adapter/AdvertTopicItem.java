/*
 * Shows one advert picture as a list row: the item names its row layout, and when the list binds
 * the row it loads the advert's image URL into the row's image view, using the display options
 * given at construction.
 */
package com.android.comicsisland.adapter;

import android.widget.ImageView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.AdvertTopicBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadelia.hfrecyleviewlib.ListItem;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

/**
 * A row of a topic page showing an advert picture; the statistics tag names it in the click
 * statistics.
 */
public class AdvertTopicItem implements ListItem {

    private final DisplayImageOptions imageOptions;
    /**
     * Must be set through setData before the row is bound, since bindView reads the image URL from
     * it.
     */
    private AdvertTopicBean data;
    private String statisticsTag;

    public AdvertTopicItem(DisplayImageOptions imageOptions) {
        this.imageOptions = imageOptions;
    }

    public void setData(AdvertTopicBean data) {
        this.data = data;
    }

    public void setStatisticsTag(String statisticsTag) {
        this.statisticsTag = statisticsTag;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_topic_advert;
    }

    @Override
    public void bindView(BaseViewHolder holder, int position) {
        // The image view is looked up by id on every bind rather than kept on the item.
        ImageLoader.getInstance().displayImage(data.getImageurl(), (ImageView) holder.itemView.findViewById(R.id.image), imageOptions);
    }
}
