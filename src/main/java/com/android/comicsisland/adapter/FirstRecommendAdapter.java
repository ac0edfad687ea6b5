/*
 * A RecyclerView adapter that keeps its own copy of the offered comics, which setData replaces
 * before redrawing. Each bind shows the cover, the name and a check mark from the comic's
 * isClicked flag. Taps report the adapter position, which getItem turns into the comic. The check
 * mark changes only when isClicked is changed and the row is bound again.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.VisitBookModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The comics offered to a new user: a row per comic with its cover and name, and a check mark
 * while the comic is picked (isClicked). setOnItemClickListener sets the row click listener, getItem
 * is the comic at a position and setData replaces the comics.
 */
public class FirstRecommendAdapter extends RecyclerView.Adapter<BaseViewHolder> {
	private final int layoutId;
	private final DisplayImageOptions imageOptions;
	private final Context context;
	/**
	 * The adapter's own list; setData copies into it, so the caller's list is not shared.
	 */
	private final List<VisitBookModel> comics = new ArrayList<VisitBookModel>();
	private BaseViewHolder.OnItemClickListener itemClickListener;

	public FirstRecommendAdapter(int layoutId, DisplayImageOptions imageOptions, Context context) {
		this.layoutId = layoutId;
		this.imageOptions = imageOptions;
		this.context = context;
	}

	public void setOnItemClickListener(BaseViewHolder.OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public VisitBookModel getItem(int position) {
		return comics.get(position);
	}

	public void setData(List<VisitBookModel> list) {
		comics.clear();
		// addAll needs a non-null list, since Java's addAll throws NullPointerException on null.
		comics.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Rows are inflated with the constructor's context, not the parent's.
		return new BaseViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
	}

	@Override
	public void onBindViewHolder(final BaseViewHolder holder, int position) {
		VisitBookModel comic = comics.get(position);
		ImageLoader.getInstance().displayImage(comic.coverurl, (ImageView) holder.itemView.findViewById(R.id.first_recommend_cover), imageOptions);
		((TextView) holder.itemView.findViewById(R.id.first_recommend_name)).setText(comic.bigbook_name);
		// Visibility is set on every bind, so a recycled row never keeps the check mark of the
		// comic it showed before.
		holder.itemView.findViewById(R.id.first_recommend_check).setVisibility(comic.isClicked ? View.VISIBLE : View.GONE);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					// This is the position at tap time, which can be RecyclerView.NO_POSITION (-1)
					// while the row is being removed.
					itemClickListener.OnItemClick(v, holder.getAdapterPosition());
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return comics.size();
	}
}
