/*
 * Opens CircleDetailActivity for a tapped pinned post, passing the post's id and a fixed
 * "communityid" of "2". The item is read from the adapter at the tapped position and cast to
 * DiscussBookListBean.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.android.comicsisland.bean.DiscussBookListBean;

/**
 * A tap on a circle's pinned post opens the post.
 */
class NoticeItemClickListener implements AdapterView.OnItemClickListener {
	final CommunityItemActivity activity;

	NoticeItemClickListener(CommunityItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DiscussBookListBean notice = (DiscussBookListBean) parent.getItemAtPosition(position);
		activity.startActivity(new Intent(activity, CircleDetailActivity.class)
				.putExtra("communityid", "2").putExtra("id", notice.id));
	}
}
