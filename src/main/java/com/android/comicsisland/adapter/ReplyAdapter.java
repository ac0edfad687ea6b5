package com.android.comicsisland.adapter;

import android.app.Activity;

import com.android.comicsisland.bean.WeiboListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * The replies under a post's detail (WeiboReplyAdapter), with its rows also under the name dataList.
 */
public class ReplyAdapter extends WeiboReplyAdapter {
	public List<WeiboListBean> dataList = data;

	public ReplyAdapter(int layoutId, DisplayImageOptions avatarOptions, DisplayImageOptions picOptions, Activity activity) {
		super(layoutId, avatarOptions, picOptions, activity);
	}
}
