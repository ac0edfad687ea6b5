/*
 * Serves both halves of the sheet with one adapter: the share flag, fixed at construction, decides
 * whether every item is read as a WeiboShareBean or a WeiboOperationBean, so the list passed in
 * must hold only that type or the cast in onBindViewHolder fails. Each row inflates
 * item_share_operation, with its icon and text found once in ItemHolder. Each tap calls one method
 * of the given listener, which therefore must not be null.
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
import com.android.comicsisland.bean.WeiboOperationBean;
import com.android.comicsisland.bean.WeiboShareBean;
import com.android.comicsisland.listener.WeiboActionListener;

import java.util.List;

/**
 * One row of a post's bottom sheet: the share targets (WeiboShareBean, share is true) or the
 * operations on the post (WeiboOperationBean, by their ids; hidden ones take no room). A tap is
 * handed to the sheet's WeiboActionListener.
 */
public class ShareOperationAdapter<T> extends RecyclerView.Adapter<ShareOperationAdapter.ItemHolder> {
	private final boolean share;
	private final List<T> items;
	private final Context context;
	private final WeiboActionListener listener;

	public ShareOperationAdapter(boolean share, List<T> items, Context context, WeiboActionListener listener) {
		this.share = share;
		this.items = items;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.item_share_operation, parent, false));
	}

	@Override
	public void onBindViewHolder(ItemHolder holder, int position) {
		final T item = items.get(position);
		if (share) {
			final WeiboShareBean target = (WeiboShareBean) item;
			holder.icon.setImageResource(target.drawable);
			holder.text.setText(target.name);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The "local" platform goes to onRepostClick; any other value, null included,
					// is passed to onShareClick unchanged.
					if ("local".equals(target.platform)) {
						listener.onRepostClick();
					} else {
						listener.onShareClick(target.platform);
					}
				}
			});
			// Share rows are finished here; the operation code below must not run for them.
			return;
		}
		final WeiboOperationBean operation = (WeiboOperationBean) item;
		// GONE rather than INVISIBLE, so a hidden operation leaves no gap in the row.
		holder.itemView.setVisibility(operation.isVisible() ? View.VISIBLE : View.GONE);
		// A drawable of zero means there is no icon resource; the icon view is then left as it
		// was.
		if (operation.getDrawable() != 0) {
			holder.icon.setImageResource(operation.getDrawable());
		}
		holder.text.setText(operation.getText());
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (operation.getId()) {
				case WeiboOperationBean.OPERATION_ID_COLLECT:
					listener.onCollectClick();
					break;
				case WeiboOperationBean.OPERATION_ID_HOMEPAGE_TOP:
					listener.onStickClick();
					break;
				case WeiboOperationBean.OPERATION_ID_REPORT:
					listener.onReportClick();
					break;
				case WeiboOperationBean.OPERATION_ID_DELETE:
					listener.onDeleteClick();
					break;
				case WeiboOperationBean.OPERATION_ID_REMOVE:
					listener.onRemoveTopicClick();
					break;
				case WeiboOperationBean.OPERATION_ID_TOPIC_TOP:
					listener.onTopicTopClick();
					break;
				// Ids other than the six listed do nothing on tap.
				default:
					break;
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Holds the two child views so that binding does no lookups.
	 */
	static class ItemHolder extends RecyclerView.ViewHolder {
		final ImageView icon;
		final TextView text;

		ItemHolder(View itemView) {
			super(itemView);
			icon = (ImageView) itemView.findViewById(R.id.operation_icon);
			text = (TextView) itemView.findViewById(R.id.operation_text);
		}
	}
}
