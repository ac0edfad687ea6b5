package com.android.comicsisland.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.UserTalentInfoBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadelia.hfrecyleviewlib.c_2;
import com.quadelia.hfrecyleviewlib.k;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's own works: cover, name and author of each, a tap opens its detail. e(list) sets the
 * works, a(listener) the tap listener, c(i) gives the work at index i and d(position) turns a list
 * position into that index.
 */
public class WorksAdapter extends k<UserTalentInfoBean.WorksListBean, c_2> {

    private final List<UserTalentInfoBean.WorksListBean> works = new ArrayList<UserTalentInfoBean.WorksListBean>();
    private c_2.e_2 clickListener;

    public WorksAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    public void e(List<? extends UserTalentInfoBean.WorksListBean> data) {
        works.clear();
        if (data != null) {
            works.addAll(data);
        }
        super.e(data);
    }

    public void a(c_2.e_2 listener) {
        clickListener = listener;
    }

    public UserTalentInfoBean.WorksListBean c(int index) {
        return works.get(index);
    }

    public int d(int position) {
        return position;
    }

    @Override
    public c_2 b(View view) {
        return new c_2(view, clickListener, null);
    }

    @Override
    public void a(c_2 holder, UserTalentInfoBean.WorksListBean work, int position) {
        ((TextView) holder.itemView.findViewById(R.id.item_name)).setText(work.bigbook_name);
        ((TextView) holder.itemView.findViewById(R.id.item_author)).setText(work.bigbook_author);
        ImageLoader.getInstance().displayImage(work.coverurl, (ImageView) holder.itemView.findViewById(R.id.item_cover));
    }
}
