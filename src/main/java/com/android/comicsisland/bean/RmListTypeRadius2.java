/*
 * Binds a single banner image, loaded from the banner's url into a RoundedImageView, and hides the
 * whole row when the url is empty.
 */
package com.android.comicsisland.bean;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.entitys.RmBannerData;
import com.android.comicsisland.widget.RoundedImageView;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RmListTypeRadius2 extends RmListBasicType<RmBannerData, RmListTypeRadius2.Viewholder> {

    @Override
    public int getType(RmBannerData rmListType2) {
        return 107;
    }

    @Override
    public BaseViewHolder buildHolder(ViewGroup parent) {
        // View.inflate is called with a null root, so the row is created without the parent's
        // layout params, unlike the other types, which inflate against the parent.
        return new Viewholder(View.inflate(parent.getContext(), R.layout.layout_recommend_typeview_radius2, null));
    }

    @Override
    public void bindDataToHolder(Viewholder holder, RmBannerData rmListType2, int postion) {
        // Visibility is set in both branches so a recycled row that was hidden for an empty url
        // becomes visible again once a url arrives.
        if (!TextUtils.isEmpty(rmListType2.getUrl())) {
            holder.itemView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(rmListType2.getUrl(), holder.img, imageOptions, null);
        } else {
            holder.itemView.setVisibility(View.GONE);
        }
    }

    public static class Viewholder extends BaseViewHolder {

        RoundedImageView img;

        public Viewholder(View itemView) {
            this(itemView, null, null);
        }

        public Viewholder(View itemView, BaseViewHolder.OnItemClickListener clickListener, BaseViewHolder.OnItemLongClickListener longClickListener) {
            super(itemView, clickListener, longClickListener);
            img = (RoundedImageView) itemView.findViewById(R.id.rmTypeViewRadius2_img);
        }
    }
}
