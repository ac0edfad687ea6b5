/*
 * Lists a novel's chapters with a name, a selected mark and a lock icon. The setters for screen
 * width, current volume id and book only store values and trigger no redraw. They must be called
 * before rows are bound, or be followed by a refresh. Chapters come in through setItems,
 * appendItems or insertItems.
 */
package com.android.comicsisland.adapter.story;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.story.StoryBean;
import com.android.comicsisland.bean.story.StoryPartBean;
import com.quadelia.hfrecyleviewlib.BaseRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

import java.util.List;

/**
 * The chapters of the novel catalogue: name, a mark on the chapter being read, and a lock on the
 * paid chapters of a book that is not free.
 */
public class StoryPartAdapter extends BaseRecyclerAdapter<StoryPartBean> {

    /**
     * When 0 (never set), chapter names get no width cap.
     */
    private int screenWidth;
    /**
     * Compared as text with each chapter's vid. When null, no chapter is marked.
     */
    private String volumeId;
    private StoryBean bookBean;

    public StoryPartAdapter(int layoutId) {
        super(layoutId);
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setVolumeId(String volumeId) {
        this.volumeId = volumeId;
    }

    public void setBookBean(StoryBean bookBean) {
        this.bookBean = bookBean;
    }

    public void setItems(List<StoryPartBean> parts) {
        setData(parts);
    }

    public void appendItems(List<StoryPartBean> parts) {
        addItems(parts);
    }

    /**
     * Inserts straight into the base class's data list and redraws everything. dataPosition must
     * lie between 0 and the list size, or List.addAll throws.
     */
    public void insertItems(int dataPosition, List<StoryPartBean> parts) {
        data.addAll(dataPosition, parts);
        notifyDataSetChanged();
    }

    @Override
    protected void onBindData(BaseViewHolder holder, StoryPartBean item, int dataPosition) {
        TextView nameView = (TextView) holder.itemView.findViewById(R.id.kReaderIndexPart_name);
        nameView.setText(item.getVn());
        if (screenWidth > 0) {
            // Caps the name at three quarters of the screen, for example a width of 1080 gives
            // 810.
            nameView.setMaxWidth(screenWidth * 3 / 4);
        }
        nameView.setSelected(TextUtils.equals(volumeId, String.valueOf(item.getVid())));
        // A chapter is locked only when the book is known and not free, and the chapter is neither
        // free nor paid for. With no book set, nothing is locked.
        boolean locked = bookBean != null && !bookBean.isFree() && !item.isFree() && !item.hasPay();
        holder.itemView.findViewById(R.id.kReaderIndexPart_lock).setVisibility(locked ? View.VISIBLE : View.GONE);
    }
}
