/*
 * A SingleLayoutAdapter with plain RecyclerHolders, whose onBindItem casts each item to
 * ExpConfigBean and writes one numbered line.
 */
package com.android.comicsisland.adapter;

import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.ExpConfigBean;
import com.quadelia.hfrecyleviewlib.RecyclerHolder;
import com.quadelia.hfrecyleviewlib.SingleLayoutAdapter;

/**
 * The numbered ways of earning experience on the grade page: "1.name +expvalue".
 */
public class ExpConfigAdapter extends SingleLayoutAdapter {

    public ExpConfigAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    public RecyclerHolder onCreateHolder(View view) {
        return new RecyclerHolder(view);
    }

    @Override
    public void onBindItem(RecyclerHolder holder, Object item, int position) {
        // Any item that is not an ExpConfigBean makes this cast throw. Numbering starts at 1:
        // position 0 with name "Sign in" and expvalue 5 shows "1.Sign in +5".
        ExpConfigBean bean = (ExpConfigBean) item;
        ((TextView) holder.itemView.findViewById(R.id.text)).setText((position + 1) + "." + bean.name + " +" + bean.expvalue);
    }
}
