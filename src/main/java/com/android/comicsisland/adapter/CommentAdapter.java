/*
 * Fills a row for each BlogListBean comment of one part and sends its two taps to the
 * CommentActionListener given at construction. Both taps pass partId along with the user id or the
 * comment. The owner calls onBlogEvent when a BlogEvent arrives, and it redraws the list if any
 * held comment has the event's blog id.
 */
package com.android.comicsisland.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.reader.comment.CommentActionListener;
import com.quadelia.hfrecyleviewlib.HFRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

/**
 * The comments on one part, under the part's end page: who wrote each, what, its praise and reply
 * counts. Tapping the writer opens their page; the praise count praises the comment.
 */
public class CommentAdapter extends HFRecyclerAdapter<BlogListBean> {

    private final String bookName;
    private final String partId;
    /**
     * The same instance gets the user-page taps and the praise taps, and getCommentActionListener
     * returns it.
     */
    private final CommentActionListener listener;

    public CommentAdapter(int layoutId, String bookName, String partId, CommentActionListener listener) {
        super(layoutId);
        this.bookName = bookName;
        this.partId = partId;
        this.listener = listener;
    }

    public CommentActionListener getCommentActionListener() {
        return listener;
    }

    @Override
    protected void onBindData(BaseViewHolder holder, final BlogListBean blog, int dataPosition) {
        TextView name = (TextView) holder.itemView.findViewById(R.id.comment_user);
        name.setText(blog.screenname);
        // Each listener captures this bind's blog and is set again on every bind, so a recycled
        // row never acts on the comment it showed before.
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openUserCenter(partId, blog.userid);
            }
        });
        ((TextView) holder.itemView.findViewById(R.id.comment_content)).setText(blog.content);
        ((TextView) holder.itemView.findViewById(R.id.comment_reply)).setText(blog.replycount);
        TextView praise = (TextView) holder.itemView.findViewById(R.id.comment_praise);
        praise.setText(blog.praisecount);
        // The praise view is selected only when ispraised is exactly "1". A null or any other
        // value leaves it unselected, so its selector state shows whether the user has praised.
        praise.setSelected("1".equals(blog.ispraised));
        praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the bean itself rather than its id, so it can change the
                // bean's fields. The row's text changes only when the list is drawn again, for
                // example through onBlogEvent.
                listener.toggleBlogPraise(partId, blog);
            }
        });
    }

    /** A comment changed elsewhere (praised, replied to): its row is drawn again. */
    public void onBlogEvent(BlogEvent event, RecyclerView list) {
        // Linear scan by id, in which comments with a null id never match. The first match redraws
        // the whole list and returns, so one event causes at most one redraw.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).id != null && data.get(i).id.equals(event.blogId)) {
                notifyDataSetChanged();
                return;
            }
        }
    }
}
