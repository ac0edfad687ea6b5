package com.android.comicsisland.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;
import com.quadelia.hfrecyleviewlib.BaseSingleLayoutAdapter;

/**
 * Rows of books: cover, name and author of each, a tap goes to the listener. setData(list) sets the
 * books, setItemClickListener(listener) the tap listener, getItem(i) gives the book at index i and
 * getRealPosition(position) turns a list position into that index; a subclass binds its book's three
 * fields through bind.
 */
public abstract class BookRowAdapter<T> extends BaseSingleLayoutAdapter<T, BaseViewHolder> {

    private BaseViewHolder.OnItemClickListener clickListener;

    public BookRowAdapter(int layoutResId) {
        super(layoutResId);
    }

    public void setItemClickListener(BaseViewHolder.OnItemClickListener listener) {
        clickListener = listener;
    }

    public T getItem(int index) {
        return itemAt(index);
    }

    public int getRealPosition(int position) {
        return position;
    }

    @Override
    public BaseViewHolder onCreateHolder(View view) {
        return new BaseViewHolder(view, clickListener, null);
    }

    /** Shows a book's name, author and cover in its row. */
    protected void bind(BaseViewHolder holder, String name, String author, String coverUrl) {
        ((TextView) holder.itemView.findViewById(R.id.item_name)).setText(name);
        ((TextView) holder.itemView.findViewById(R.id.item_author)).setText(author);
        ImageLoader.getInstance().displayImage(coverUrl, (ImageView) holder.itemView.findViewById(R.id.item_cover));
    }
}
