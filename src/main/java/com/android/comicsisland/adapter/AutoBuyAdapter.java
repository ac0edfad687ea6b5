/*
 * Lists payment channels in a recycler adapter. Each bound row gets the channel's icon when it has
 * one, its name, and a state view that is selected when the channel is signed. Click listeners
 * registered by view id are attached to every bound row, and the row's data index is put on the
 * view as its tag, so one listener can serve all rows.
 */
package com.android.comicsisland.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.AutoBuyChannelBean;
import com.quadelia.hfrecyleviewlib.BaseRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

import java.util.List;

/**
 * The payment channels with VIP auto-renewal: icon, name and whether it is signed. Views registered
 * with addChildClickListener carry the row's data index as their tag.
 */
public class AutoBuyAdapter extends BaseRecyclerAdapter<AutoBuyChannelBean> {

    /**
     * Keyed by view id, so registering the same id again replaces the earlier listener.
     */
    private final SparseArray<View.OnClickListener> childClickListeners = new SparseArray<View.OnClickListener>();

    public AutoBuyAdapter(int layoutId) {
        super(layoutId);
    }

    public void addChildClickListener(int viewId, View.OnClickListener listener) {
        childClickListeners.put(viewId, listener);
    }

    public void setNewData(List<AutoBuyChannelBean> list) {
        setData(list);
    }

    public View getHeaderLayout() {
        return getHeaderView();
    }

    @Override
    protected void onBindData(BaseViewHolder holder, AutoBuyChannelBean item, int dataPosition) {
        int icon = item.channelIconId();
        // -1 stands for no icon resource; the icon view is set only for other values.
        if (icon != -1) {
            ((ImageView) holder.itemView.findViewById(R.id.icon)).setImageResource(icon);
        }
        ((TextView) holder.itemView.findViewById(R.id.name)).setText(item.getChanneName());
        TextView state = (TextView) holder.itemView.findViewById(R.id.autobuyVipChannel_state);
        state.setSelected(item.isSigned());
        for (int i = 0; i < childClickListeners.size(); i++) {
            View child = holder.itemView.findViewById(childClickListeners.keyAt(i));
            // A registered id that the row's layout lacks is skipped for that row.
            if (child != null) {
                child.setTag(dataPosition);
                child.setOnClickListener(childClickListeners.valueAt(i));
            }
        }
    }
}
