/*
 * Lists post search results in a ListView. The blogs list grows through addData and empties
 * through clearData, and both notify the list. Each row is filled from its post, with the text
 * passed through BlogContentUtils.contentSpan along with the post's ats and topics. Tapping the
 * praise count reports the tap to the owning BlogSearchActivity, then changes the post in place
 * and redraws the list.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.BlogSearchActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.utils.BlogContentUtils;
import com.android.comicsisland.utils.NumberUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The posts found by the post search screen: the author's picture and name, the text (its @users,
 * topics and links coloured) and the praise count; tapping the count praises the post, or takes the
 * praise back, through the screen.
 */
public class BlogSearchAdapter extends BaseAdapter {
	private final BlogSearchActivity activity;
	private final ImageLoader imageLoader;
	private final DisplayImageOptions options;
	private final ImageLoadingListener loadCallback;
	/**
	 * Owned by the adapter: callers can add to it and clear it, but never replace it.
	 */
	private final List<BlogListBean> blogs = new ArrayList<BlogListBean>();

	public BlogSearchAdapter(BlogSearchActivity activity, ImageLoader imageLoader, DisplayImageOptions options,
			ImageLoadingListener loadCallback, DatabaseHelper database) {
		this.activity = activity;
		this.imageLoader = imageLoader;
		this.options = options;
		this.loadCallback = loadCallback;
	}

	public void addData(List<BlogListBean> more) {
		blogs.addAll(more);
		notifyDataSetChanged();
	}

	public void clearData() {
		blogs.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return blogs.size();
	}

	@Override
	public Object getItem(int position) {
		return blogs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.blog_search_item, parent, false);
		}
		final BlogListBean blog = blogs.get(position);
		imageLoader.displayImage(blog.profileimageurl, (ImageView) convertView.findViewById(R.id.blog_search_icon),
				options, loadCallback);
		((TextView) convertView.findViewById(R.id.blog_search_name)).setText(blog.screenname);
		((TextView) convertView.findViewById(R.id.blog_search_content)).setText(
				BlogContentUtils.contentSpan(blog.content, blog.ats, blog.topics, null, null));
		TextView praise = (TextView) convertView.findViewById(R.id.blog_search_praise);
		praise.setText(blog.praisecount);
		// A new listener is set on every bind, so a reused row always acts on the post it shows
		// now.
		praise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state before the tap is what goes to the activity: "1" when the post was
				// praised, "0" when it was not.
				boolean praised = "1".equals(blog.ispraised);
				activity.praiseBlog(praised ? "1" : "0", blog.id, blog.userid);
				blog.ispraised = praised ? "0" : "1";
				// The local state then flips and the count moves by one. For example, a praised
				// post at "12" becomes unpraised at "11", and an unpraised post at "12" becomes
				// "13". A count that parseInt cannot read starts from the fallback 0.
				blog.praisecount = String.valueOf(NumberUtils.parseInt(blog.praisecount, 0) + (praised ? -1 : 1));
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
