package com.quadelia.hfrecyleviewlib;

import android.view.View;

/**
 * The list holder BaseViewHolder under the name the one-layout adapters use.
 */
public class RecyclerHolder extends BaseViewHolder {

    public RecyclerHolder(View itemView) {
        super(itemView);
    }
}
