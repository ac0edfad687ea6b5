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
import com.quadelia.hfrecyleviewlib.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries at the top of the recommend list (channels and adverts), side by side, each an image
 * with its title.
 */
public class BookShopBannerAdapter extends RecyclerView.Adapter<c_2> {

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	private final List<BookShopBannerBean> entries = new ArrayList<BookShopBannerBean>();
	private DisplayImageOptions imageOptions;
	private OnItemClickListener itemClickListener;

	public void setImageOptions(DisplayImageOptions imageOptions) {
		this.imageOptions = imageOptions;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setData(List<BookShopBannerBean> list) {
		entries.clear();
		if (list != null) {
			entries.addAll(list);
		}
		notifyDataSetChanged();
	}

	public BookShopBannerBean getItem(int position) {
		return entries.get(position);
	}

	@Override
	public c_2 onCreateViewHolder(ViewGroup parent, int viewType) {
		return new c_2(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recommend_typeview6_coverimg, parent, false));
	}

	@Override
	public void onBindViewHolder(final c_2 holder, int position) {
		BookShopBannerBean entry = entries.get(position);
		ImageLoader.getInstance().displayImage(entry.imageurl, (ImageView) holder.itemView.findViewById(R.id.cover_img), imageOptions);
		((TextView) holder.itemView.findViewById(R.id.cover_title)).setText(entry.title);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(v, holder.getAdapterPosition());
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return entries.size();
	}
}
