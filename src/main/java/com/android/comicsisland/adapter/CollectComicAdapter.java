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
 * A user's collected comics: cover, name and author of each, a tap opens its detail. e(list) sets the
 * books, a(listener) the tap listener, c(i) gives the book at index i and d(position) turns a list
 * position into that index.
 */
public class CollectComicAdapter extends k<UserTalentInfoBean.CollectComiclistBean, c_2> {

    private final List<UserTalentInfoBean.CollectComiclistBean> books = new ArrayList<UserTalentInfoBean.CollectComiclistBean>();
    private c_2.e_2 clickListener;

    public CollectComicAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    public void e(List<? extends UserTalentInfoBean.CollectComiclistBean> data) {
        books.clear();
        if (data != null) {
            books.addAll(data);
        }
        super.e(data);
    }

    public void a(c_2.e_2 listener) {
        clickListener = listener;
    }

    public UserTalentInfoBean.CollectComiclistBean c(int index) {
        return books.get(index);
    }

    public int d(int position) {
        return position;
    }

    @Override
    public c_2 b(View view) {
        return new c_2(view, clickListener, null);
    }

    @Override
    public void a(c_2 holder, UserTalentInfoBean.CollectComiclistBean book, int position) {
        ((TextView) holder.itemView.findViewById(R.id.item_name)).setText(book.name);
        ((TextView) holder.itemView.findViewById(R.id.item_author)).setText(book.author);
        ImageLoader.getInstance().displayImage(book.coverurl, (ImageView) holder.itemView.findViewById(R.id.item_cover));
    }
}
