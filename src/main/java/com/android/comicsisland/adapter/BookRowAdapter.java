package com.android.comicsisland.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;
import com.quadelia.hfrecyleviewlib.k;

/**
 * Rows of books: cover, name and author of each, a tap goes to the listener. e(list) sets the books,
 * a(listener) the tap listener, c(i) gives the book at index i and d(position) turns a list position
 * into that index; a subclass binds its book's three fields through bind.
 */
public abstract class BookRowAdapter<T> extends k<T, BaseViewHolder> {

    private BaseViewHolder.OnItemClickListener clickListener;

    public BookRowAdapter(int layoutResId) {
        super(layoutResId);
    }

    public void a(BaseViewHolder.OnItemClickListener listener) {
        clickListener = listener;
    }

    public T c(int index) {
        return itemAt(index);
    }

    public int d(int position) {
        return position;
    }

    @Override
    public BaseViewHolder b(View view) {
        return new BaseViewHolder(view, clickListener, null);
    }

    /** Shows a book's name, author and cover in its row. */
    protected void bind(BaseViewHolder holder, String name, String author, String coverUrl) {
        ((TextView) holder.itemView.findViewById(R.id.item_name)).setText(name);
        ((TextView) holder.itemView.findViewById(R.id.item_author)).setText(author);
        ImageLoader.getInstance().displayImage(coverUrl, (ImageView) holder.itemView.findViewById(R.id.item_cover));
    }
}
