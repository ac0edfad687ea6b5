package com.quadelia.hfrecyleviewlib;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The row holder of the lists: a tap on the row goes to its click listener (e_2) and a long press
 * to its long-click listener (f_2), each with the row's adapter position.
 */
public class c_2 extends RecyclerView.ViewHolder {

	/** Told when a row is tapped. */
	public interface e_2 extends com.quadelia.hfrecyleviewlib.listener.OnItemClickListener {
	}

	/** Told when a row is long-pressed; true when the press was handled. */
	public interface f_2 {
		boolean OnItemLongClick(View view, int position);
	}

	public c_2(View itemView) {
		this(itemView, null, null);
	}

	public c_2(View itemView, final e_2 clickListener, final f_2 longClickListener) {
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
