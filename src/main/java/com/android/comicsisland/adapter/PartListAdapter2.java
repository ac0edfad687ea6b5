package com.android.comicsisland.adapter;

import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.MhdPartBean;
import com.quadelia.hfrecyleviewlib.HFRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

/**
 * The chapter grid of the download picker: each part's name, selected while it is checked, and a
 * mark on parts already downloaded.
 */
public class PartListAdapter2 extends HFRecyclerAdapter<MhdPartBean> {

    public PartListAdapter2(int layoutId, String monthType, String bigBookId, String readPartId) {
        super(layoutId);
    }

    @Override
    protected void onBindData(BaseViewHolder holder, MhdPartBean part, int dataPosition) {
        TextView name = (TextView) holder.itemView.findViewById(R.id.part_name);
        name.setText(part.name);
        name.setSelected(part.isCheck);
        name.setEnabled(!part.isDown);
        holder.itemView.findViewById(R.id.download_state).setVisibility(part.isDown ? View.VISIBLE : View.GONE);
    }
}
