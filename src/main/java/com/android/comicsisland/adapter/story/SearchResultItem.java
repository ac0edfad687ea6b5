package com.android.comicsisland.adapter.story;

import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;
import com.quadelia.hfrecyleviewlib.ListItem;

/**
 * A row of the novel search results, holding the found novel.
 */
public abstract class SearchResultItem<T> implements ListItem {

    protected T data;

    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    /** ResultSearchStoryFragment.type1 for an exact match, type2 for a fuzzy one. */
    public abstract int getType();

    @Override
    public int getLayoutId() {
        return R.layout.item_search_story_result;
    }

    /** Shows a found novel's cover, name, author and summary. */
    protected static void bind(BaseViewHolder holder, String cover, String name, String author, String summary) {
        ((TextView) holder.itemView.findViewById(R.id.storyBook_name)).setText(name);
        ((TextView) holder.itemView.findViewById(R.id.storyBook_author)).setText(author);
        ((TextView) holder.itemView.findViewById(R.id.storyBook_summary)).setText(summary);
        ImageLoader.getInstance().displayImage(cover, (ImageView) holder.itemView.findViewById(R.id.storyBook_cover));
    }
}
