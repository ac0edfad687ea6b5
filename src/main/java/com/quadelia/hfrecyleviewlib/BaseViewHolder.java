package com.quadelia.hfrecyleviewlib;

import android.view.View;

/**
 * The list holder c_2 under its plain name, with its click listener types.
 */
public class BaseViewHolder extends c_2 {

	public interface OnItemClickListener extends c_2.e_2 {
	}

	public interface OnItemLongClickListener extends c_2.f_2 {
	}

	public BaseViewHolder(View itemView, OnItemClickListener onItemClickListener, OnItemLongClickListener onItemLongClickListener) {
		super(itemView, onItemClickListener, onItemLongClickListener);
	}
}
