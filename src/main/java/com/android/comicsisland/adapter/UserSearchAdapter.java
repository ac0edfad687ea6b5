package com.android.comicsisland.adapter;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The users found by the post search screen: picture and name, one a row.
 */
public class UserSearchAdapter extends SearchUserAdapter {

	public UserSearchAdapter(ImageLoader imageLoader, DisplayImageOptions options, Context context) {
		super(context, imageLoader, options);
	}
}
