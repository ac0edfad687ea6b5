package com.android.comicsisland.adapter;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.WeiboListBean;
import com.android.comicsisland.utils.BlogContentUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadelia.hfrecyleviewlib.BaseRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

import java.util.List;

/**
 * The replies under a post: the replier's picture and name and the text with its @users, topics and book
 * titles coloured. The stand-in row of a post without replies (isSofa) asks for the first one.
 */
public class WeiboReplyAdapter extends BaseRecyclerAdapter<WeiboListBean> {
    private final DisplayImageOptions avatarOptions;
    private final Activity activity;

    public WeiboReplyAdapter(int layoutId, DisplayImageOptions avatarOptions, DisplayImageOptions pictureOptions, Activity activity) {
        super(layoutId);
        this.avatarOptions = avatarOptions;
        this.activity = activity;
    }

    public void appendData(List<WeiboListBean> list) {
        addItems(list);
    }

    /** Shows a reply again after it changed. */
    public void refreshItem(int dataPosition) {
        notifyItemChanged(dataPosition + (getHeaderView() == null ? 0 : 1));
    }

    @Override
    protected void onBindData(BaseViewHolder holder, WeiboListBean reply, int dataPosition) {
        TextView content = (TextView) holder.itemView.findViewById(R.id.item_content);
        TextView name = (TextView) holder.itemView.findViewById(R.id.item_name);
        ImageView avatar = (ImageView) holder.itemView.findViewById(R.id.item_icon);
        if (reply.isSofa) {
            name.setText("");
            content.setText(activity.getString(R.string.reply_sofa));
            avatar.setImageDrawable(null);
            return;
        }
        name.setText(reply.screenname);
        content.setText(BlogContentUtils.contentSpan(reply.content, reply.ats, reply.topics, reply.bookmarks, null));
        ImageLoader.getInstance().displayImage(reply.profileimageurl, avatar, avatarOptions);
    }
}
