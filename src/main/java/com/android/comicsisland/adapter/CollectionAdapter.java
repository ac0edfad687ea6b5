/*
 * Fills a grid of collected comics in a recycler adapter. Each bound row loads the comic's logo
 * URL into its image view, using the image loader and options passed in, and shows the comic's
 * name.
 */
package com.android.comicsisland.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.CollectionBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadelia.hfrecyleviewlib.BaseRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

/**
 * The user's collected comics as a grid: cover and name of each.
 */
public class CollectionAdapter extends BaseRecyclerAdapter<CollectionBean> {

    private final ImageLoader imageLoader;
    private final DisplayImageOptions imageOptions;

    public CollectionAdapter(int layoutId, ImageLoader imageLoader, DisplayImageOptions imageOptions) {
        super(layoutId);
        this.imageLoader = imageLoader;
        this.imageOptions = imageOptions;
    }

    @Override
    protected void onBindData(BaseViewHolder holder, CollectionBean item, int dataPosition) {
        // The image comes from LOGOURL and the name from MNAME. Both views are looked up by id on
        // every bind.
        imageLoader.displayImage(item.LOGOURL, (ImageView) holder.itemView.findViewById(R.id.image), imageOptions);
        ((TextView) holder.itemView.findViewById(R.id.name)).setText(item.MNAME);
    }
}
