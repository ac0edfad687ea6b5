/*
 * Reorders the posts loaded by its parent class by praise count, highest first.
 */
package com.android.comicsisland.fragment;

import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.utils.NumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The posts of the topic its screen shows, most praised first.
 */
public class HotBlogFragment extends UpdateBlogFragment {

	@Override
	protected List<BlogListBean> order(List<BlogListBean> blogs) {
		// Sorts a copy, so the list passed in keeps its order.
		List<BlogListBean> hot = new ArrayList<BlogListBean>(blogs);
		Collections.sort(hot, new Comparator<BlogListBean>() {
			@Override
			public int compare(BlogListBean first, BlogListBean second) {
				// Subtracting first from second puts larger counts first: praise "12" against "5"
				// gives 5 - 12 = -7, so the 12 comes first. 0 is passed as the parse fallback, and
				// Collections.sort keeps ties in their incoming order.
				return NumberUtils.parseInt(second.praisecount, 0) - NumberUtils.parseInt(first.praisecount, 0);
			}
		});
		return hot;
	}
}
