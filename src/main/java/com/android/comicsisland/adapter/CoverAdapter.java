/*
 * Binds each RecommendBean to one cell of the given layout, writing the name into cover_name and
 * loading the cover URL into cover_image through the shared ImageLoader.
 */
package com.android.comicsisland.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.RecommendBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadelia.hfrecyleviewlib.HFRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

/**
 * Recommended comics in a row of covers, each with its name.
 */
public class CoverAdapter extends HFRecyclerAdapter<RecommendBean> {

    public CoverAdapter(int layoutId) {
        super(layoutId);
    }

    @Override
    protected void onBindData(BaseViewHolder holder, RecommendBean book, int dataPosition) {
        ((TextView) holder.itemView.findViewById(R.id.cover_name)).setText(book.getBigbook_name());
        // No DisplayImageOptions are passed here, so these covers load with the loader's
        // configured defaults.
        ImageLoader.getInstance().displayImage(book.getCoverurl(), (ImageView) holder.itemView.findViewById(R.id.cover_image));
    }
}
