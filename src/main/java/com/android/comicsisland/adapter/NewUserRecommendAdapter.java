/*
 * Binds each CategoryRightBean's cover URL and name into a cell of the given layout. The
 * ImageLoader and display options are passed in, not taken from ImageLoader.getInstance(), so the
 * caller chooses both.
 */
package com.android.comicsisland.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.CategoryRightBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadelia.hfrecyleviewlib.BaseRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

/**
 * The books recommended to a new user: cover and name of each.
 */
public class NewUserRecommendAdapter extends BaseRecyclerAdapter<CategoryRightBean> {

    private final ImageLoader imageLoader;
    private final DisplayImageOptions imageOptions;

    public NewUserRecommendAdapter(int layoutId, ImageLoader imageLoader, DisplayImageOptions imageOptions) {
        super(layoutId);
        this.imageLoader = imageLoader;
        this.imageOptions = imageOptions;
    }

    @Override
    protected void onBindData(BaseViewHolder holder, CategoryRightBean item, int dataPosition) {
        // The cover and name are set on every bind, so a recycled cell shows only this item. The
        // cover loads asynchronously while the name appears at once.
        imageLoader.displayImage(item.coverurl, (ImageView) holder.itemView.findViewById(R.id.image), imageOptions);
        ((TextView) holder.itemView.findViewById(R.id.name)).setText(item.name);
    }
}
