package com.quadelia.hfrecyleviewlib;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The row holder of the lists: a tap on the row goes to its click listener and a long press to its
 * long-click listener, each with the row's adapter position.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

	/** Told when a row is tapped. */
	public interface OnItemClickListener extends com.quadelia.hfrecyleviewlib.listener.OnItemClickListener {
	}

	/** Told when a row is long-pressed; true when the press was handled. */
	public interface OnItemLongClickListener {
		boolean OnItemLongClick(View view, int position);
	}

	public BaseViewHolder(View itemView) {
		this(itemView, null, null);
	}

	public BaseViewHolder(View itemView, final OnItemClickListener clickListener, final OnItemLongClickListener longClickListener) {
		super(itemView);
		if (clickListener != null) {
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickListener.OnItemClick(v, getAdapterPosition());
				}
			});
		}
		if (longClickListener != null) {
			itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return longClickListener.OnItemLongClick(v, getAdapterPosition());
				}
			});
		}
	}
}
