package com.android.comicsisland.tools;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.comicsisland.activity.R;

/**
 * The progress dialog shown while a request loads.
 */
public class LoadingProgressDialog extends ProgressDialog {

    public LoadingProgressDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.loading));
    }
}
