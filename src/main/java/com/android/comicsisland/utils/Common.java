package com.android.comicsisland.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Messages the older screens show.
 */
public class Common {

	/** A dialog with the message and an OK button. */
	public static void alert(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}
}
