package com.android.comicsisland.widget;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * A picture loader of its own for a screen (the older home screen's focus gallery), set up for the screen's
 * application.
 */
public class ImageLoader extends com.nostra13.universalimageloader.core.ImageLoader {

	public ImageLoader(Context context) {
		init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
	}
}
