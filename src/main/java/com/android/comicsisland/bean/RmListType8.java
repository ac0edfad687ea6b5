package com.android.comicsisland.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.comicsisland.activity.R;
import com.quadelia.hfrecyleviewlib.c_2;

public class RmListType8 extends RmListBasicType<IndexTopicBean, RmListType8.Viewholder> {

    @Override
    public int getType(IndexTopicBean rmListType) {
        return 108;
    }

    @Override
    public c_2 buildHolder(ViewGroup parent) {
        return new Viewholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recommend_typeview8, parent, false));
    }

    @Override
    public void bindDataToHolder(Viewholder holder, IndexTopicBean topicBean, int postion) {
    }

    public static class Viewholder extends c_2 {

        public Viewholder(View itemView) {
            this(itemView, null, null);
        }

        public Viewholder(View itemView, c_2.e_2 clickListener, c_2.f_2 longClickListener) {
            super(itemView, clickListener, longClickListener);
        }
    }
}
