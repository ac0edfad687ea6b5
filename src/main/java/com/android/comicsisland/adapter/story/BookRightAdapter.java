/*
 * Lists a category's novels with name, author, summary and cover, read from the bean's short
 * fields bn, au, sm and fm. The screen's calls getData, addData, clear and setFooterView are thin
 * wrappers over the base class's getItem, addItems, clearData and addFooterView. Rows therefore
 * follow the base class's list and notifications.
 */
package com.android.comicsisland.adapter.story;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.story.StoryCategoryBookBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadelia.hfrecyleviewlib.BaseRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

import java.util.List;

/**
 * The novels of the chosen category in the novel category screens' right column.
 */
public class BookRightAdapter extends BaseRecyclerAdapter<StoryCategoryBookBean> {

    private final Context context;

    public BookRightAdapter(int layoutId, Context context) {
        super(layoutId);
        this.context = context;
    }

    /**
     * Looks up by data position, so a caller holding a raw adapter position must first remove any
     * header offset.
     */
    public StoryCategoryBookBean getData(int dataPosition) {
        return getItem(dataPosition);
    }

    /**
     * Appends a page after the rows already shown. clear empties the list.
     */
    public void addData(List<StoryCategoryBookBean> books) {
        addItems(books);
    }

    public void clear() {
        clearData();
    }

    public void setFooterView(android.view.View footerView) {
        addFooterView(footerView);
    }

    public void setFooterEnabled(boolean enabled) {
    }

    @Override
    protected void onBindData(BaseViewHolder holder, StoryCategoryBookBean item, int dataPosition) {
        ((TextView) holder.itemView.findViewById(R.id.storyBook_name)).setText(item.bn);
        ((TextView) holder.itemView.findViewById(R.id.storyBook_author)).setText(item.au);
        ((TextView) holder.itemView.findViewById(R.id.storyBook_summary)).setText(item.sm);
        // No display options are passed, so the image loader's default options apply.
        ImageLoader.getInstance().displayImage(item.fm, (ImageView) holder.itemView.findViewById(R.id.storyBook_cover));
    }
}
