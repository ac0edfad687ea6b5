/*
 * Binds a plain book card with view-type id 103: a cover, name, description, and discount and
 * limited badges. Each bind resets all five views, so a recycled holder never shows state left
 * over from its previous item.
 */
package com.android.comicsisland.bean;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.entitys.RmBookCardData;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RmListType4 extends RmListBasicType<RmBookCardData ,RmListType4.Viewholder> {

    @Override
    public int getType(RmBookCardData rmTypeData) {
        return 103;
    }

    @Override
    public BaseViewHolder buildHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recommend_typeview4, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void bindDataToHolder(Viewholder holder, RmBookCardData rmTypeData, int postion) {
        holder.bookName.setText(rmTypeData.getBookName());
        holder.hotDesc.setText(rmTypeData.getHotDesc());
        // A non-empty URL starts a load with the base type's imageOptions. An empty URL cancels
        // any load still pending on this view and clears the drawable, so the card shows no cover
        // rather than the previous item's.
        if (!TextUtils.isEmpty(rmTypeData.getCoverUrl())){
            ImageLoader.getInstance().displayImage(rmTypeData.getCoverUrl(),holder.coverImg,imageOptions,null);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(holder.coverImg);
            holder.coverImg.setImageDrawable(null);
        }
        // Both badges follow the item's own flags on every bind.
        holder.discount.setVisibility(rmTypeData.hasDisccount()?View.VISIBLE:View.GONE);
        holder.islimited.setVisibility(rmTypeData.isLimited()?View.VISIBLE:View.GONE);
    }


    /**
     * Holds the card's five views, looked up once by id when the holder is created.
     */
    public static class Viewholder extends BaseViewHolder {
        ImageView coverImg;//图片
        TextView bookName;//标题
        TextView hotDesc;//描述
        ImageView discount;
        ImageView islimited;

        public Viewholder(View itemView) {
            this(itemView, null, null);
        }

        public Viewholder(View itemView, OnItemClickListener onItemClickListener, OnItemLongClickListener onItemLongClickListener) {
            super(itemView, onItemClickListener, onItemLongClickListener);
            coverImg = (ImageView) itemView.findViewById(R.id.rmTypeView4_coverImg);
            bookName = (TextView) itemView.findViewById(R.id.rmTypeView4_bookName);
            hotDesc = (TextView) itemView.findViewById(R.id.rmTypeView4_desc);
            discount = (ImageView) itemView.findViewById(R.id.rmTypeView4_discount);
            islimited = (ImageView) itemView.findViewById(R.id.rmTypeView4_islimited);
        }
    }
}
