/*
 * Supplies the holder for a fixed-layout section: the typeview8 layout is inflated and shown as it
 * is, since binding sets nothing from the IndexTopicBean.
 */
package com.android.comicsisland.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.comicsisland.activity.R;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

public class RmListType8 extends RmListBasicType<IndexTopicBean, RmListType8.Viewholder> {

    @Override
    public int getType(IndexTopicBean rmListType) {
        return 108;
    }

    @Override
    public BaseViewHolder buildHolder(ViewGroup parent) {
        return new Viewholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recommend_typeview8, parent, false));
    }

    @Override
    public void bindDataToHolder(Viewholder holder, IndexTopicBean topicBean, int postion) {
    }

    /**
     * The holder keeps no child views; none are looked up because nothing in the row changes per
     * item.
     */
    public static class Viewholder extends BaseViewHolder {

        public Viewholder(View itemView) {
            this(itemView, null, null);
        }

        public Viewholder(View itemView, BaseViewHolder.OnItemClickListener clickListener, BaseViewHolder.OnItemLongClickListener longClickListener) {
            super(itemView, clickListener, longClickListener);
        }
    }
}
