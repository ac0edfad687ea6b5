/*
 * Binds each picture row by loading one URL into its detail_picture view through the shared
 * ImageLoader, using the options set here; setItems replaces all rows.
 */
package com.android.comicsisland.adapter;

import android.widget.ImageView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.WeiboPicUrlBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadelia.hfrecyleviewlib.HFRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

import java.util.List;

/**
 * The pictures of a post's detail, one a row, at their large size.
 */
public class PicAdapter extends HFRecyclerAdapter<WeiboPicUrlBean> {
	private DisplayImageOptions imageOptions;

	public PicAdapter(int layoutId) {
		super(layoutId);
	}

	/**
	 * These options are passed to every load as they stand, and are null until this is called.
	 */
	public void setImageOptions(DisplayImageOptions imageOptions) {
		this.imageOptions = imageOptions;
	}

	public void setItems(List<WeiboPicUrlBean> pictures) {
		setData(pictures);
	}

	@Override
	protected void onBindData(BaseViewHolder holder, WeiboPicUrlBean picture, int dataPosition) {
		// The large picture is preferred; a null bigpictureurl falls back to smallpictureurl.
		ImageLoader.getInstance().displayImage(picture.bigpictureurl != null ? picture.bigpictureurl : picture.smallpictureurl,
				(ImageView) holder.itemView.findViewById(R.id.detail_picture), imageOptions);
	}
}
