/*
 * Binds one entry of a ranking list with view-type id 102: a cover, name, description, a formatted
 * hot count, a rank badge image, and discount and limited badges. The rank badge drawable is
 * chosen at runtime by resource name from the item's rank index, so supporting a new rank needs
 * only a drawable with the matching name.
 */
package com.android.comicsisland.bean;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.entitys.RmRankBookData;
import com.android.comicsisland.utils.NumberUtils;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 排行榜数据
 */
public class RmListType3 extends RmListBasicType<RmRankBookData , RmListType3.Viewholder> {

    @Override
    public int getType(RmRankBookData rmTypeData) {
        return 102;
    }

    /**
     * Inflates with no parent, so the layout is neither attached nor given the parent's layout
     * parameters at creation time.
     */
    @Override
    public BaseViewHolder buildHolder(ViewGroup parent) {
        View view =  View.inflate(parent.getContext(), R.layout.layout_recommend_typeview3, null);
        return new Viewholder(view);
    }

    @Override
    public void bindDataToHolder(Viewholder holder, RmRankBookData rmTypeData, int postion) {
        holder.bookName.setText(rmTypeData.getBookName());
        holder.desc.setText(rmTypeData.getHotDesc());
        Context context=holder.itemView.getContext();
        // The hot line is the localized prefix string followed by NumberUtils.formatNumber applied
        // to the item's hot number.
        holder.hotNumber.setText(context.getString(R.string.rm_type_view3_hotTip)+ NumberUtils.formatNumber( rmTypeData.getHotNumber()));
        if (!TextUtils.isEmpty(rmTypeData.getCoverUrl())){
            ImageLoader.getInstance().displayImage(rmTypeData.getCoverUrl(),holder.coverImg,imageOptions,null);
        } else {
            // Cancelling any pending load and clearing the drawable keeps a recycled holder from
            // showing, or later receiving, the previous item's cover.
            ImageLoader.getInstance().cancelDisplayTask(holder.coverImg);
            holder.coverImg.setImageDrawable(null);
        }
        // Builds the drawable name from the rank index. For index 3 it looks up rm_list_type3_3 in
        // this package, and getIdentifier returns 0 when no such drawable exists.
        int resId = context.getResources().getIdentifier("rm_list_type3_" + rmTypeData.getRankIndex(), "drawable", context.getPackageName());
        if (resId != 0){
            holder.rankNumber.setImageResource(resId);
        } else {
            // With no matching drawable the badge is cleared, so a reused holder does not keep the
            // previous item's rank.
            holder.rankNumber.setImageDrawable(null);
        }
        holder.discount.setVisibility(rmTypeData.hasDisccount()?View.VISIBLE:View.GONE);
        holder.islimited.setVisibility(rmTypeData.isLimited()?View.VISIBLE:View.GONE);
    }

    public static class Viewholder extends BaseViewHolder{
        ImageView coverImg;
        ImageView rankNumber;
        TextView bookName;
        TextView desc;
        TextView hotNumber;
        ImageView discount;
        ImageView islimited;

        public Viewholder(View itemView) {
            this(itemView, null, null);
        }

        public Viewholder(View itemView, OnItemClickListener onItemClickListener, OnItemLongClickListener onItemLongClickListener) {
            super(itemView, onItemClickListener, onItemLongClickListener);
            coverImg = (ImageView) itemView.findViewById(R.id.rmTypeView3_coverImg);
            rankNumber=(ImageView) itemView.findViewById(R.id.rmTypeView3_RankNumber);
            bookName=(TextView)itemView.findViewById(R.id.rmTypeView3_bookName);
            desc=(TextView)itemView.findViewById(R.id.rmTypeView3_desc);
            hotNumber=(TextView)itemView.findViewById(R.id.rmTypeView3_hotNumber);
            discount = (ImageView) itemView.findViewById(R.id.rmTypeView3_discount);
            islimited = (ImageView) itemView.findViewById(R.id.rmTypeView3_islimited);
        }
    }

}
