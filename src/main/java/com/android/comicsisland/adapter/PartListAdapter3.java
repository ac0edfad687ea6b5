package com.android.comicsisland.adapter;

import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.MhdBookBean;
import com.android.comicsisland.bean.MhdPartBean;
import com.quadelia.hfrecyleviewlib.HFRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

import java.util.List;

/**
 * The chapter list of a comic: each part's name, the part last read marked, and a lock on parts
 * that are neither bought nor free.
 */
public class PartListAdapter3 extends HFRecyclerAdapter<MhdPartBean> {

    /** The parts shown (the adapter's own list, so reversing it reverses the rows). */
    public final List<MhdPartBean> items = data;
    private final MhdBookBean book;
    private final String readPartId;

    public PartListAdapter3(int layoutId, MhdBookBean book, String readPartId) {
        super(layoutId);
        this.book = book;
        this.readPartId = readPartId;
    }

    @Override
    protected void onBindData(BaseViewHolder holder, MhdPartBean part, int dataPosition) {
        TextView name = (TextView) holder.itemView.findViewById(R.id.part_name);
        name.setText(part.name);
        name.setSelected(readPartId != null && readPartId.equals(part.partnumber));
        View lock = holder.itemView.findViewById(R.id.part_lock);
        boolean paid = book != null && !"0".equals(book.chargetype) && !"1".equals(part.buy)
                && part.currentprice != null && !"0".equals(part.currentprice);
        lock.setVisibility(paid ? View.VISIBLE : View.GONE);
    }
}
