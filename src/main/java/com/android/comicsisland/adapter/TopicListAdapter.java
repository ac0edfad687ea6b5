/*
 * Keeps topics in a public list and lays out rows as every topic, then the list footer if set,
 * then the end footer if set; getItemCount, getItemViewType and onBindViewHolder all follow that
 * order. Footer views are built by the caller and wrapped as they are, and only topic rows get a
 * click handler.
 */
package com.android.comicsisland.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.RecommendTopicBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quadelia.hfrecyleviewlib.BaseViewHolder;
import com.quadelia.hfrecyleviewlib.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of topics (one row layout), followed by a list footer (setListFooter, getListFooter) and an
 * end footer (setEndFooter, shown once there is nothing more to load). Item clicks report the adapter
 * position; getDataPosition turns it into the topic's index.
 */
public class TopicListAdapter extends RecyclerView.Adapter<BaseViewHolder> {
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_LIST_FOOTER = 1;
	private static final int TYPE_END_FOOTER = 2;

	/**
	 * This list is public and mutable; changes made to it directly need a notify call, as setData
	 * and addData make.
	 */
	public List<RecommendTopicBean> dataList = new ArrayList<RecommendTopicBean>();
	private final int layoutId;
	private final DisplayImageOptions options;
	private View listFooter;
	private View endFooter;
	private OnItemClickListener itemClickListener;

	public TopicListAdapter(int layoutId, DisplayImageOptions options) {
		this.layoutId = layoutId;
		this.options = options;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setData(List<RecommendTopicBean> list) {
		dataList.clear();
		addData(list);
	}

	public void addData(List<RecommendTopicBean> list) {
		if (list != null) {
			dataList.addAll(list);
		}
		notifyDataSetChanged();
	}

	public RecommendTopicBean getItem(int dataPosition) {
		return dataPosition >= 0 && dataPosition < dataList.size() ? dataList.get(dataPosition) : null;
	}

	/**
	 * Topics come before both footers, so an adapter position within the topics is already the
	 * topic's index.
	 */
	public int getDataPosition(int adapterPosition) {
		return adapterPosition;
	}

	public void setListFooter(View footer) {
		listFooter = footer;
		notifyDataSetChanged();
	}

	public View getListFooter() {
		return listFooter;
	}

	public void setEndFooter(View footer) {
		endFooter = footer;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// With 10 topics and both footers set, the count is 12.
		return dataList.size() + (listFooter != null ? 1 : 0) + (endFooter != null ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
		if (position < dataList.size()) {
			return TYPE_ITEM;
		}
		// In that example position 10 is the list footer and 11 the end footer; with no list
		// footer, position 10 is the end footer.
		return position == dataList.size() && listFooter != null ? TYPE_LIST_FOOTER : TYPE_END_FOOTER;
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_LIST_FOOTER) {
			return new BaseViewHolder(listFooter);
		}
		if (viewType == TYPE_END_FOOTER) {
			return new BaseViewHolder(endFooter);
		}
		final BaseViewHolder holder = new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					// The position is read at tap time, so it stays right after rows are added or
					// removed; it is -1 (RecyclerView.NO_POSITION) when the holder has no
					// position, and getItem answers that with null.
					itemClickListener.OnItemClick(v, holder.getAdapterPosition());
				}
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position) {
		// Footer rows are shown as the caller built them and are not bound here.
		if (position < dataList.size()) {
			((TextView) holder.itemView.findViewById(R.id.topic_name)).setText(dataList.get(position).content);
		}
	}
}
