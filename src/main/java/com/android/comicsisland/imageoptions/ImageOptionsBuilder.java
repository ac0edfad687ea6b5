/*
 * Three build overloads create universal-image-loader DisplayImageOptions, and every other method
 * forwards its arguments unchanged to one of them. The methods keep no state, so each call yields
 * fresh options and one instance can serve any number of screens.
 */
package com.android.comicsisland.imageoptions;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Builds the image loader's display options: the given resource stands while the image loads,
 * when its address is empty and when loading fails.
 */
public class ImageOptionsBuilder {

	/**
	 * Full form: the memory cache is always on, while disk caching, scale type and bitmap config
	 * come from the caller.
	 */
	public DisplayImageOptions build(int loadingRes, boolean cacheOnDisc, ImageScaleType scaleType, Bitmap.Config config) {
		return new DisplayImageOptions.Builder()
				.showStubImage(loadingRes)
				.showImageForEmptyUri(loadingRes)
				.showImageOnFail(loadingRes)
				.cacheInMemory(true)
				.cacheOnDisc(cacheOnDisc)
				.imageScaleType(scaleType)
				.bitmapConfig(config).build();
	}

	/**
	 * Here memory caching is the caller's choice, and scaling is fixed to EXACTLY with RGB_565,
	 * which takes two bytes a pixel against four for ARGB_8888. Note that cacheOnDisc comes before
	 * cacheInMemory.
	 */
	public DisplayImageOptions build(int loadingRes, boolean cacheOnDisc, boolean cacheInMemory) {
		return new DisplayImageOptions.Builder()
				.showStubImage(loadingRes)
				.showImageForEmptyUri(loadingRes)
				.showImageOnFail(loadingRes)
				.cacheInMemory(cacheInMemory)
				.cacheOnDisc(cacheOnDisc)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public DisplayImageOptions build(int loadingRes) {
		// Default: both caches on, EXACTLY, RGB_565.
		return build(loadingRes, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
	}

	// the other names the screens call these by

	public DisplayImageOptions buildOptions(int loadingRes, boolean cacheOnDisc, ImageScaleType scaleType, Bitmap.Config config) {
		return build(loadingRes, cacheOnDisc, scaleType, config);
	}

	public DisplayImageOptions buildOptions(int loadingRes, boolean cacheOnDisc, boolean cacheInMemory) {
		return build(loadingRes, cacheOnDisc, cacheInMemory);
	}

	public DisplayImageOptions createOptions(int loadingRes, boolean cacheOnDisc, ImageScaleType scaleType, Bitmap.Config config) {
		// createOptions has three overloads, one for each build form.
		return build(loadingRes, cacheOnDisc, scaleType, config);
	}

	public DisplayImageOptions createOptions(int loadingRes, boolean cacheOnDisc, boolean cacheInMemory) {
		return build(loadingRes, cacheOnDisc, cacheInMemory);
	}

	public DisplayImageOptions createOptions(int loadingRes) {
		return build(loadingRes);
	}

	public DisplayImageOptions create(int loadingRes, boolean cacheOnDisc, ImageScaleType scaleType, Bitmap.Config config) {
		return build(loadingRes, cacheOnDisc, scaleType, config);
	}

	public DisplayImageOptions configure(int loadingRes, boolean cacheOnDisc, ImageScaleType scaleType, Bitmap.Config config) {
		return build(loadingRes, cacheOnDisc, scaleType, config);
	}

	public DisplayImageOptions displayOptions(int loadingRes, boolean cacheOnDisc, ImageScaleType scaleType, Bitmap.Config config) {
		// displayOptions has a four-argument form and a one-argument form, matching the full and
		// default builds.
		return build(loadingRes, cacheOnDisc, scaleType, config);
	}

	public DisplayImageOptions displayOptions(int loadingRes) {
		return build(loadingRes);
	}

	public DisplayImageOptions displayImageOptions(int loadingRes, boolean cacheOnDisc, ImageScaleType scaleType, Bitmap.Config config) {
		return build(loadingRes, cacheOnDisc, scaleType, config);
	}

	/**
	 * Despite its name this returns complete options, not just a stub setting.
	 */
	public DisplayImageOptions showStubImage(int loadingRes, boolean cacheOnDisc, ImageScaleType scaleType, Bitmap.Config config) {
		return build(loadingRes, cacheOnDisc, scaleType, config);
	}

	public DisplayImageOptions buildScaledOptions(int loadingRes, boolean cacheOnDisc, ImageScaleType scaleType, Bitmap.Config config) {
		return build(loadingRes, cacheOnDisc, scaleType, config);
	}

	/**
	 * Not the default form: it takes the caller's cache flags and uses EXACTLY with RGB_565.
	 */
	public DisplayImageOptions buildDefault(int loadingRes, boolean cacheOnDisc, boolean cacheInMemory) {
		return build(loadingRes, cacheOnDisc, cacheInMemory);
	}

	public DisplayImageOptions buildWithDefault(int loadingRes) {
		return build(loadingRes);
	}

	public DisplayImageOptions buildDefaultOptions(int loadingRes) {
		return build(loadingRes);
	}

	public DisplayImageOptions createSimpleOptions(int loadingRes) {
		return build(loadingRes);
	}

	public DisplayImageOptions loadingImage(int loadingRes) {
		// Builds full default options; it sets nothing on this builder.
		return build(loadingRes);
	}

	public DisplayImageOptions setLoadingImage(int loadingRes) {
		// Like loadingImage, returns new options rather than changing any.
		return build(loadingRes);
	}
}
