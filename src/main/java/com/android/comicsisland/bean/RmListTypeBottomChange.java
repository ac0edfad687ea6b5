/*
 * Provides the footer row for a recommendation section: a single change layout whose tag holds the
 * row's adapter position.
 */
package com.android.comicsisland.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.entitys.RmTypeData1;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

public class RmListTypeBottomChange extends RmListBasicType<RmTypeData1, RmListTypeBottomChange.Viewholder>{

    @Override
    public int getType(RmTypeData1 rmTypeData1) {
        return 200;
    }

    @Override
    public BaseViewHolder buildHolder(ViewGroup parent) {
        // Inflated with the parent and attachToRoot false, as RecyclerView rows require.
        return new Viewholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recommend_typeview_bottom, parent, false));
    }

    @Override
    public void bindDataToHolder(final Viewholder holder, RmTypeData1 rmTypeData1, int postion) {
        // The position is re-tagged on every bind because a recycled holder may now sit at a
        // different position; the RmTypeData1 itself is not read.
        holder.mChangeTv.setTag(postion);
    }

    public static class Viewholder extends BaseViewHolder {
        RelativeLayout mChangeTv;
        public Viewholder(View itemView) {
            this(itemView,null,null);
        }

        public Viewholder(View itemView, BaseViewHolder.OnItemClickListener clickListener, BaseViewHolder.OnItemLongClickListener longClickListener) {
            super(itemView, clickListener, longClickListener);
            mChangeTv = (RelativeLayout)itemView.findViewById(R.id.rl_change);
        }

    }

}
