package com.quadelia.hfrecyleviewlib;

import android.view.View;

/**
 * The list holder c_2 under the name the novel category screens use, with its click listener.
 */
public class BasicRecyViewHolder extends c_2 {

    public interface OnItemClickListener extends com.quadelia.hfrecyleviewlib.listener.OnItemClickListener {
    }

    public BasicRecyViewHolder(View itemView) {
        super(itemView);
    }
}
