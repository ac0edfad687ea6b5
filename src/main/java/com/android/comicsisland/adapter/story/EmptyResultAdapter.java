/*
 * Shows the recommended novels offered when a novel search finds nothing. Each row gets the
 * novel's name and cover, loaded with the image loader's default options.
 */
package com.android.comicsisland.adapter.story;

import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.story.StoryFilterListBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadelia.hfrecyleviewlib.BaseRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

/**
 * The recommended novels shown when a novel search finds nothing: cover and name.
 */
public class EmptyResultAdapter extends BaseRecyclerAdapter<StoryFilterListBean> {

    public EmptyResultAdapter(int layoutId) {
        super(layoutId);
    }

    @Override
    protected void onBindData(BaseViewHolder holder, StoryFilterListBean item, int dataPosition) {
        ((TextView) holder.itemView.findViewById(R.id.storyBook_name)).setText(item.name);
        // The cover address comes from coverurl. The bean's other fields are not shown.
        ImageLoader.getInstance().displayImage(item.coverurl, (ImageView) holder.itemView.findViewById(R.id.storyBook_cover));
    }
}
