/*
 * A BaseAdapter over a list that the caller owns. addData and clear change that list in place
 * without notifying, so the caller must call notifyDataSetChanged afterwards. getView sizes each
 * picture to itemWidth, shows the post's first small picture or hides the picture view, and sends
 * praise taps through the handler set with setHandler. Before a handler is set, praise taps do
 * nothing.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.DiscussBookListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The waterfall of a community's posts: each cell shows the post's first picture (itemWidth wide), its
 * title and its praise count. Tapping the praise count sends the screen's handler message 1 with the
 * post (obj) and its position (arg1).
 */
public class DiscussListAdapter extends BaseAdapter {
	private final Context context;
	private final int itemWidth;
	private final DisplayImageOptions options;
	/**
	 * This is the caller's list itself, not a copy, so changes made from either side are seen
	 * here.
	 */
	private final List<DiscussBookListBean> items;
	private Handler handler;

	public DiscussListAdapter(Context context, int itemWidth, int screenHeight, DisplayImageOptions options,
			List<DiscussBookListBean> items) {
		this.context = context;
		this.itemWidth = itemWidth;
		this.options = options;
		this.items = items;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void addData(List<DiscussBookListBean> more) {
		if (more != null) {
			items.addAll(more);
		}
	}

	public void clear() {
		items.clear();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.community_waterfall_item, parent, false);
		}
		final DiscussBookListBean post = items.get(position);
		ImageView picture = (ImageView) convertView.findViewById(R.id.waterfall_picture);
		// The width is set on every bind, before the image loads, so all cells of a column are
		// equally wide whatever the bitmap's size.
		picture.getLayoutParams().width = itemWidth;
		// Posts with null or empty picurls hide the picture with GONE, so the cell shrinks to the
		// title and praise count.
		if (post.picurls != null && !post.picurls.isEmpty()) {
			picture.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(post.picurls.get(0).smallpicture, picture, options);
		} else {
			picture.setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.waterfall_title)).setText(post.title);
		TextView praise = (TextView) convertView.findViewById(R.id.waterfall_praise);
		praise.setText(post.praisenum);
		praise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					// what is 1, obj is the post and arg1 is the position captured when the cell
					// was bound, so tapping the third cell sends arg1 2. The message is handled on
					// the handler's own thread.
					Message message = handler.obtainMessage(1, post);
					message.arg1 = position;
					handler.sendMessage(message);
				}
			}
		});
		return convertView;
	}
}
