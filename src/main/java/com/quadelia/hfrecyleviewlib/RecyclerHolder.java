package com.quadelia.hfrecyleviewlib;

import android.view.View;

/**
 * The list holder c_2 under its plain name.
 */
public class RecyclerHolder extends c_2 {

    public RecyclerHolder(View itemView) {
        super(itemView);
    }
}
