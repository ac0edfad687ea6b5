package com.android.comicsisland.adapter;

import android.view.View;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

/**
 * The entries at the top of the recommend list (channels and adverts), side by side, each an image
 * with its title.
 */
public class BookShopBannerAdapter extends CoverImgAdapter {

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	public BookShopBannerAdapter() {
		super(R.layout.layout_recommend_typeview6_coverimg);
	}

	public void setOnItemClickListener(final OnItemClickListener listener) {
		setOnItemClickListener(listener == null ? null : new BaseViewHolder.OnItemClickListener() {
			@Override
			public void OnItemClick(View view, int position) {
				listener.onItemClick(view, position);
			}
		});
	}

	@Override
	public BookShopBannerBean getItem(int position) {
		return (BookShopBannerBean) super.getItem(position);
	}
}
