/*
 * Lists the novels of one book list, showing each novel's name, author, summary and cover. These
 * come from the bean's fields bn, au, sm and fm. Further pages are appended through addData.
 */
package com.android.comicsisland.adapter.story;

import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.story.StoryCategoryBookBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadelia.hfrecyleviewlib.BaseRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

import java.util.List;

/**
 * The novels of a book list.
 */
public class StoryBookAdapter extends BaseRecyclerAdapter<StoryCategoryBookBean> {

    public StoryBookAdapter(int layoutId) {
        super(layoutId);
    }

    /**
     * Adds after the existing rows through the base class's addItems. Nothing here clears earlier
     * pages.
     */
    public void addData(List<StoryCategoryBookBean> books) {
        addItems(books);
    }

    @Override
    protected void onBindData(BaseViewHolder holder, StoryCategoryBookBean item, int dataPosition) {
        ((TextView) holder.itemView.findViewById(R.id.storyBook_name)).setText(item.bn);
        ((TextView) holder.itemView.findViewById(R.id.storyBook_author)).setText(item.au);
        ((TextView) holder.itemView.findViewById(R.id.storyBook_summary)).setText(item.sm);
        // Without display options, the image loader's default options apply.
        ImageLoader.getInstance().displayImage(item.fm, (ImageView) holder.itemView.findViewById(R.id.storyBook_cover));
    }
}
