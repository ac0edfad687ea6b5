/*
 * Builds one row type of the recommend list: a horizontally scrolling strip of banner items, drawn
 * by a nested RecyclerView. The list framework calls buildHolder to inflate the row and
 * bindDataToHolder to fill it. On each bind a fresh BookShopBannerAdapter is attached and loaded
 * with the row's list. A tap on an item logs an analytics event for the first four positions. It
 * then tags the tapped item, turns it into JSON and posts it on EventBus under RecommendFragment's
 * simple class name.
 */
package com.android.comicsisland.bean;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.adapter.BookShopBannerAdapter;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.entitys.RmTypeData2;
import com.android.comicsisland.fragment.RecommendFragment;
import com.android.comicsisland.utils.JsonUtils;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class RmTopAdListType extends RmListBasicType<RmTypeData2,RmTopAdListType.Viewholder> {

    @Override
    public int getType(RmTypeData2 rmTypeData2) {
        // The same view-type code is returned whatever the data holds, so every row built by this
        // class shares one holder type.
        return 111;
    }

    @Override
    public BaseViewHolder buildHolder(ViewGroup viewGroup) {
        // Inflates against the parent for layout params, but passes false so the RecyclerView
        // attaches the view itself.
        return new Viewholder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_recommend_typeview6,viewGroup,false));
    }

    @Override
    public void bindDataToHolder(Viewholder chargeViewHolder, RmTypeData2 rmTypeData2, final int postion) {
        // A new adapter is created on every bind, so a recycled holder never keeps the previous
        // row's items or click listener.
        final BookShopBannerAdapter adapter = new BookShopBannerAdapter();
        // imageOptions is not declared here and comes from the base type, so all banners share its
        // image-loading settings.
        adapter.setImageOptions(imageOptions);
        chargeViewHolder.recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(chargeViewHolder.itemView.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        chargeViewHolder.recyclerView.setLayoutManager(linearLayoutManager);
        adapter.setData(rmTypeData2.getList());
        adapter.setOnItemClickListener(new BookShopBannerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                // 统计各入口的点击
                if(i == 0){
                    MobclickAgent.onEvent(view.getContext(), "scgx", view.getContext().getString(R.string.book_store_update));
                }else if(i ==1){
                    MobclickAgent.onEvent(view.getContext(), "syzt1", view.getContext().getString(R.string.book_store_1));
                }else if(i == 2){
                    MobclickAgent.onEvent(view.getContext(), "syzt2", view.getContext().getString(R.string.book_store_2));
                }else if(i == 3){
                    MobclickAgent.onEvent(view.getContext(), "xspd", view.getContext().getString(R.string.book_store_3));
                }
                BookShopBannerBean bean = adapter.getItem(i);
                // These two fields are set on the item that adapter.getItem returns, right before
                // it is serialized, so the JSON always carries these fixed values whatever the
                // server sent.
                bean.funType = "47";
                bean.posId = "41";
                EventBus.getDefault().post(new EventMessage(RecommendFragment.class.getSimpleName(),JsonUtils.toJson(bean)));
            }
        });
    }

    public static class Viewholder extends com.quadelia.hfrecyleviewlib.BaseViewHolder{
        RecyclerView recyclerView;
        public Viewholder(View itemView) {
            // Passes null for both listeners, so taps on this row are handled only by the inner
            // adapter's listener.
            this(itemView, null, null);
        }

        public Viewholder(View itemView, OnItemClickListener onItemClickListener, OnItemLongClickListener onItemLongClickListener) {
            super(itemView, onItemClickListener, onItemLongClickListener);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.rmTypeView6_recyclerview);
        }
    }

}
