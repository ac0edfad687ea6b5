/*
 * Binds one post into a recycler row. The post data and the divider flag are set on the item
 * before the list binds it. bindView then reads them to fill in the avatar, name, text, counts, an
 * optional picture and the divider.
 */
package com.android.comicsisland.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.BlogListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;
import com.quadelia.hfrecyleviewlib.ListItem;

/**
 * One post in a user's post list: the author's picture and name, the text, its first picture, praise and
 * reply counts.
 */
public class BlogListItem implements ListItem {
	private final DisplayImageOptions avatarOptions;
	private final DisplayImageOptions backgroundOptions;
	private BlogListBean data;
	/**
	 * Decides whether the row's divider is visible; it stays false unless setShowDivider is
	 * called.
	 */
	private boolean showDivider;

	public BlogListItem(DisplayImageOptions avatarOptions, DisplayImageOptions backgroundOptions) {
		this.avatarOptions = avatarOptions;
		this.backgroundOptions = backgroundOptions;
	}

	public void setData(BlogListBean data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	public void setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_blog_list;
	}

	@Override
	public void bindView(BaseViewHolder holder, int position) {
		// A praise or reply count that is null shows as "0"; any other count is shown as it is
		// stored.
		View row = holder.itemView;
		ImageLoader.getInstance().displayImage(data.profileimageurl, (ImageView) row.findViewById(R.id.item_icon), avatarOptions);
		((TextView) row.findViewById(R.id.item_name)).setText(data.screenname);
		((TextView) row.findViewById(R.id.weibo_content)).setText(data.content);
		((TextView) row.findViewById(R.id.favour_count)).setText(data.praisecount == null ? "0" : data.praisecount);
		((TextView) row.findViewById(R.id.discuss_count)).setText(data.replycount == null ? "0" : data.replycount);
		ImageView picture = (ImageView) row.findViewById(R.id.item_picture);
		// A post whose picture list is null or empty hides the picture view, so a reused row does
		// not keep showing another post's picture. Otherwise only the first picture's small URL is
		// loaded.
		boolean hasPicture = data.picurls != null && !data.picurls.isEmpty();
		picture.setVisibility(hasPicture ? View.VISIBLE : View.GONE);
		if (hasPicture) {
			ImageLoader.getInstance().displayImage(data.picurls.get(0).smallpictureurl, picture, backgroundOptions);
		}
		// Set on every bind, so a reused row takes this item's divider setting.
		row.findViewById(R.id.item_divider).setVisibility(showDivider ? View.VISIBLE : View.GONE);
	}
}
