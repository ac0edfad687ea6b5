/*
 * Binds a full-width banner image row with view-type id 101, loading the image through the shared
 * image loader. An item with no image URL hides the whole row instead of showing an empty frame.
 */
package com.android.comicsisland.bean;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.entitys.RmBannerData;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 通栏图片
 */
public class RmListType2 extends RmListBasicType<RmBannerData, RmListType2.Viewholder> {

    @Override
    public int getType(RmBannerData bannerData) {
        return 101;
    }

    @Override
    public BaseViewHolder buildHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recommend_typeview2, parent, false);
        return new Viewholder(view);
    }

    /**
     * Visibility is set in both branches because holders are reused. A row hidden for an empty URL
     * must be shown again when it is bound to an item that has one.
     */
    @Override
    public void bindDataToHolder(Viewholder holder, RmBannerData bannerData, int postion) {
        if (!TextUtils.isEmpty(bannerData.getImageUrl())){
            holder.itemView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(bannerData.getImageUrl(),holder.img,imageOptions,null);
        }else{
            holder.itemView.setVisibility(View.GONE);
        }
    }

    public static class Viewholder extends BaseViewHolder {
        ImageView img;

        public Viewholder(View itemView) {
            this(itemView,null,null);
        }

        public Viewholder(View itemView, OnItemClickListener onItemClickListener, OnItemLongClickListener onItemLongClickListener) {
            super(itemView, onItemClickListener, onItemLongClickListener);
            img = (ImageView) itemView.findViewById(R.id.rmTypeView2_img);
        }
    }
}
