/*
 * Binds reader pages to rows: each bind sets the image view's minimum width to the width given at
 * construction, hands the page's imgurl to the shared ImageLoader, then tells the item listener,
 * if one is set, which data position was just bound. The chapter list and source config are stored
 * so callers can read them back; binding itself uses neither.
 */
package com.android.comicsisland.adapter;

import android.widget.ImageView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SourceConfigBean;
import com.android.comicsisland.bean.SourceReadBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadelia.hfrecyleviewlib.HFRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;
import com.quadelia.hfrecyleviewlib.OnItemShowListener;

import java.util.List;

/**
 * The pages of the scrolling reader, chapter after chapter, each image as wide as the screen; the
 * listener hears of each page shown.
 */
public class PartListAdapter extends HFRecyclerAdapter<SourceReadBean> {

    private final int screenWidth;
    private SourceConfigBean sourceConfig;
    private List<PartInfoBean> partList;
    private OnItemShowListener itemListener;

    public PartListAdapter(int layoutId, int screenWidth) {
        super(layoutId);
        this.screenWidth = screenWidth;
    }

    public void setSourceConfig(SourceConfigBean sourceConfig) {
        this.sourceConfig = sourceConfig;
    }

    public void setPartList(List<PartInfoBean> partList) {
        this.partList = partList;
    }

    public List<PartInfoBean> getPartList() {
        return partList;
    }

    /** The chapter at the index of the chapter list, or null. */
    public PartInfoBean getPart(int index) {
        // Any index outside 0..size-1, or a list never set, gives null rather than an exception;
        // with three chapters, getPart(3) and getPart(-1) both return null.
        return partList != null && index >= 0 && index < partList.size() ? partList.get(index) : null;
    }

    public void setOnItemListener(OnItemShowListener itemListener) {
        this.itemListener = itemListener;
    }

    public void addData(List<SourceReadBean> pages) {
        addItems(pages);
    }

    @Override
    protected void onBindData(BaseViewHolder holder, SourceReadBean page, int dataPosition) {
        ImageView image = (ImageView) holder.itemView.findViewById(R.id.image);
        image.setMinimumWidth(screenWidth);
        ImageLoader.getInstance().displayImage(page.imgurl, image);
        // This fires on every bind, so a page scrolled away and back is reported again.
        if (itemListener != null) {
            itemListener.onItemShow(holder, dataPosition);
        }
    }
}
