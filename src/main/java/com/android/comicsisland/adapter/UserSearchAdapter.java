package com.android.comicsisland.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.SearchUserBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The users found by the post search screen: picture and name, one a row.
 */
public class UserSearchAdapter extends BaseListAdapter<SearchUserBean> {
	private final ImageLoader imageLoader;
	private final DisplayImageOptions options;

	public UserSearchAdapter(ImageLoader imageLoader, DisplayImageOptions options, Context context) {
		this.imageLoader = imageLoader;
		this.options = options;
	}

	@Override
	public int getContentView() {
		return R.layout.search_user_item;
	}

	@Override
	public void initView(View view, int position, ViewGroup parent) {
		SearchUserBean user = getItem(position);
		((TextView) getView(view, R.id.search_user_name)).setText(user.screenname);
		imageLoader.displayImage(user.profileimageurl, (ImageView) getView(view, R.id.search_user_icon), options);
	}
}
