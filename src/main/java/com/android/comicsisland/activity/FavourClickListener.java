package com.android.comicsisland.activity;

import android.view.View;

import com.android.comicsisland.bean.DiscussBookListBean;
import com.android.comicsisland.helper.AppState;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.NumberUtils;

/**
 * The praise of a circle's post: a signed-in user praises it (or takes the praise back) and the row
 * shows the new count at once; anyone else is asked to sign in (praise does that).
 */
class FavourClickListener implements View.OnClickListener {
	final CommunityItemActivity.DiscussAdapter adapter;
	final DiscussBookListBean post;
	final int position;
	final CommunityItemActivity.DiscussAdapter.DiscussViewHolder holder;

	FavourClickListener(CommunityItemActivity.DiscussAdapter adapter, DiscussBookListBean post, int position,
			CommunityItemActivity.DiscussAdapter.DiscussViewHolder holder) {
		this.adapter = adapter;
		this.post = post;
		this.position = position;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		CommunityItemActivity activity = (CommunityItemActivity) v.getContext();
		activity.discussId = post.id;
		activity.praiseType = post.ispraised;
		activity.praise();
		if (CommonUtils.isEmpty(AppState.userInfo.uid)) {
			return;
		}
		boolean praised = !"1".equals(post.ispraised);
		post.ispraised = praised ? "1" : "0";
		post.praisenum = String.valueOf(NumberUtils.parseInt(post.praisenum, 0) + (praised ? 1 : -1));
		holder.favourCount.setText(post.praisenum);
		holder.favourIcon.setBackgroundResource(praised ? R.drawable.favour_pressed : R.drawable.favour_normal);
	}
}
