package com.android.comicsisland.reader.comment;

import com.android.comicsisland.bean.BlogListBean;

/**
 * What the chapter comments at a part's end ask the screen to do.
 */
public interface CommentActionListener {

    void onDiscussTapped(String chapterId);

    void openUserCenter(String partId, String userid);

    void openBlogDetail(String partId, BlogListBean blogListBean);

    void openAllComments(String partId);

    boolean togglePraise(String praisebloguserid, boolean isLiked);

    boolean toggleBlogPraise(String partId, BlogListBean blogListBean);

    boolean openBlogReply(String partId, BlogListBean blogListBean);
}
