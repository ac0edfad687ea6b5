/*
 * A RecyclerView adapter that keeps its own copy of the banner entries, inflates the constructor's
 * layout for every cell and binds the image and title by position. Taps go to the optional item
 * click listener with the holder's adapter position. Callers map that to an entry with
 * getRealPosition and getItem, which here are the identity and a list lookup.
 */
package com.android.comicsisland.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The covers of a sideways row of the recommend list, each with its title, in the given layout.
 * The list has no header, so an adapter position is the entry's own position.
 */
public class CoverImgAdapter extends RecyclerView.Adapter<BaseViewHolder> {
	private final int layoutId;
	/**
	 * Entries are copied into this list, so later changes to the caller's list reach the adapter
	 * only through another setData.
	 */
	private final List<BookShopBannerBean> entries = new ArrayList<BookShopBannerBean>();
	private DisplayImageOptions imageOptions;
	private BaseViewHolder.OnItemClickListener itemClickListener;

	public CoverImgAdapter(int layoutId) {
		this.layoutId = layoutId;
	}

	public void setImageOptions(DisplayImageOptions imageOptions) {
		this.imageOptions = imageOptions;
	}

	public void setOnItemClickListener(BaseViewHolder.OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setData(List<BookShopBannerBean> list) {
		// Clearing first means a null list empties the row instead of keeping the old covers.
		entries.clear();
		if (list != null) {
			entries.addAll(list);
		}
		notifyDataSetChanged();
	}

	public Object getItem(int position) {
		return entries.get(position);
	}

	/**
	 * Returns the position unchanged, because no header comes before the entries.
	 */
	public int getRealPosition(int adapterPosition) {
		return adapterPosition;
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
	}

	@Override
	public void onBindViewHolder(final BaseViewHolder holder, int position) {
		BookShopBannerBean entry = entries.get(position);
		ImageLoader.getInstance().displayImage(entry.imageurl, (ImageView) holder.itemView.findViewById(R.id.cover_img), imageOptions);
		((TextView) holder.itemView.findViewById(R.id.cover_title)).setText(entry.title);
		// The listener is read at tap time, so one set after binding still gets clicks.
		// getAdapterPosition gives the cell's current position, which can differ from the
		// bind-time position after changes, and is RecyclerView.NO_POSITION (-1) while the cell is
		// being removed.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.OnItemClick(v, holder.getAdapterPosition());
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return entries.size();
	}
}
