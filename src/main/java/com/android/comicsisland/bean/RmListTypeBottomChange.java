package com.android.comicsisland.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.entitys.RmTypeData1;
import com.quadelia.hfrecyleviewlib.c_2;

public class RmListTypeBottomChange extends RmListBasicType<RmTypeData1, RmListTypeBottomChange.Viewholder>{

    @Override
    public int getType(RmTypeData1 rmTypeData1) {
        return 200;
    }

    @Override
    public c_2 buildHolder(ViewGroup parent) {
        return new Viewholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recommend_typeview_bottom, parent, false));
    }

    @Override
    public void bindDataToHolder(final Viewholder holder, RmTypeData1 rmTypeData1, int postion) {
        holder.mChangeTv.setTag(postion);
    }

    public static class Viewholder extends c_2 {
        RelativeLayout mChangeTv;
        public Viewholder(View itemView) {
            this(itemView,null,null);
        }

        public Viewholder(View itemView, c_2.e_2 clickListener, c_2.f_2 longClickListener) {
            super(itemView, clickListener, longClickListener);
            mChangeTv = (RelativeLayout)itemView.findViewById(R.id.rl_change);
        }

    }

}
