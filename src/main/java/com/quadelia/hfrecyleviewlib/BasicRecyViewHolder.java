package com.quadelia.hfrecyleviewlib;

import android.view.View;

/**
 * The list holder BaseViewHolder under the name the novel category screens use.
 */
public class BasicRecyViewHolder extends BaseViewHolder {

    public BasicRecyViewHolder(View itemView) {
        super(itemView);
    }
}
