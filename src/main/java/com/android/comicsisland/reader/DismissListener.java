package com.android.comicsisland.reader;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * Runs once a reader popup has closed, with the context it was built with.
 */
public abstract class DismissListener implements PopupWindow.OnDismissListener {

    private final Context context;

    public DismissListener(Context context) {
        this.context = context;
    }

    public abstract void onDismissed(Context context);

    @Override
    public void onDismiss() {
        onDismissed(context);
    }
}
