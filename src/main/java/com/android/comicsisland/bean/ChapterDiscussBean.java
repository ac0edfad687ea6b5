/*
 * Groups the comments shown under a chapter with the chapter's praise info, which lives in
 * discussInfo as strings and is read and changed through the helper methods.
 */
package com.android.comicsisland.bean;

import android.text.TextUtils;

import com.android.comicsisland.utils.NumberUtils;

import java.io.Serializable;
import java.util.List;

public class ChapterDiscussBean implements Serializable {
	public static final int MAX_TOPTOPIC = 3;
	public String bigBookId;
	public String bigBookName;

	public List<BlogListBean> discussList;
	public boolean showMoreDiscuss;
	public int totalCommitSize;
	public PartDiscussInfo discussInfo;


	public boolean hasMoreDiscuss() {
		return showMoreDiscuss;
	}

	public boolean isLiked() {
		return discussInfo != null ? TextUtils.equals(discussInfo.praisestatus, "1") : false;
	}

	public int likedCount() {
		return discussInfo != null ? NumberUtils.toInt(discussInfo.praisenum) : 0;
	}

	/**
	 * Creates discussInfo if absent, then changes the count only when the requested state differs:
	 * liking at 5 gives 6, unliking at 0 stays 0, and a repeated call returns the count unchanged.
	 */
	public int updateLikeStateCount(boolean isLiked) {
		if (discussInfo == null) {
			discussInfo = new PartDiscussInfo();
		}
		int likeCount = likedCount();
		if (isLiked() != isLiked) {
			if (isLiked) {
				likeCount ++;
			} else {
				likeCount --;
			}
			if (likeCount < 0) {
				likeCount = 0;
			}

			discussInfo.praisenum = String.valueOf(likeCount);
			discussInfo.praisestatus = isLiked ? "1" : "0";
		}
		return likeCount;
	}
}
