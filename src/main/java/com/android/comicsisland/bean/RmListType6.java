/*
 * Binds a section whose books scroll horizontally in a nested RecyclerView. Each bind gives the
 * holder a new CoverImgAdapter and a horizontal LinearLayoutManager, wires a click handler, then
 * hands the section list to the adapter. A tapped cover is turned into its BookShopBannerBean,
 * posted on the default EventBus as JSON addressed to RecommendFragment's simple name, and
 * reported through EventReporter.
 */
package com.android.comicsisland.bean;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.adapter.CoverImgAdapter;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.entitys.RmTypeData2;
import com.android.comicsisland.fragment.RecommendFragment;
import com.android.comicsisland.analytics.EventReporter;
import com.android.comicsisland.utils.JsonUtils;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

import de.greenrobot.event.EventBus;

public class RmListType6 extends RmListBasicType<RmTypeData2, RmListType6.Viewholder> {

    @Override
    public int getType(RmTypeData2 rmTypeData6) {
        return 105;
    }

    @Override
    public BaseViewHolder buildHolder(ViewGroup parent) {
        return new Viewholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recommend_typeview6, parent, false));
    }

    @Override
    public void bindDataToHolder(Viewholder holder, RmTypeData2 rmTypeData6, int postion) {

        // A fresh adapter per bind means a recycled holder never shows the previous section's
        // items.
        CoverImgAdapter adapter = new CoverImgAdapter(R.layout.layout_recommend_typeview6_coverimg);
        adapter.setImageOptions(imageOptions);
        holder.recyclerView.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(holder.itemView.getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.recyclerView.setLayoutManager(manager);
        adapter.setOnItemClickListener(new BaseViewHolder.OnItemClickListener() {
            @Override
            public void OnItemClick(View v, int adapterPosition) {
                // The adapter position is mapped through getRealPosition before the item is read,
                // while the raw adapterPosition is what goes into the report.
                BookShopBannerBean bannerBean = (BookShopBannerBean) adapter.getItem(adapter.getRealPosition(adapterPosition));
                EventBus.getDefault().post(new EventMessage(RecommendFragment.class.getSimpleName(), JsonUtils.toJson(bannerBean)));
                EventReporter.report(v.getContext(), "", null, bannerBean.id, bannerBean.name, String.valueOf(adapterPosition));
            }
        });
        // Data is set last, after the adapter, layout manager and listener are in place.
        adapter.setData(rmTypeData6.getList());
    }

    public static class Viewholder extends BaseViewHolder {

        RecyclerView recyclerView;

        public Viewholder(View itemView) {
            this(itemView, null, null);
        }

        public Viewholder(View itemView, BaseViewHolder.OnItemClickListener clickListener, BaseViewHolder.OnItemLongClickListener longClickListener) {
            super(itemView, clickListener, longClickListener);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.rmTypeView6_recyclerview);
        }
    }
}
