package com.android.comicsisland.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The page list of the landscape reader, one page image a row.
 */
public class LandReadListView extends ListView {

    public LandReadListView(Context context) {
        super(context);
    }

    public LandReadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
