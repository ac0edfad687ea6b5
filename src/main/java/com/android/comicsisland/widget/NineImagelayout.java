/*
 * Lays images out in a three-column grid of square cells separated by gap pixels, sized from the
 * width it is given. setImagesData reuses existing ImageView children, adds more when needed and
 * loads each URL into its cell through the shared ImageLoader, with display options built once in
 * the constructor.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * @类名称：NineImagelayout
 * @类描述：九宫格移动端图片
 * 
 */
public class NineImagelayout extends ViewGroup {

	private int gap = 5;
	private DisplayImageOptions option;

	public NineImagelayout(Context context) {
		super(context);
	}

	public NineImagelayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		ImageOptionsBuilder optionBuilder = new ImageOptionsBuilder();
		option = optionBuilder.build(android.R.color.white, true,
				ImageScaleType.EXACTLY_STRETCHED, Bitmap.Config.RGB_565);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Rows round up from the child count: width 320 and gap 5 give 103-pixel cells, and 5
		// children give 2 rows and height 2 * 103 + 5 = 211; with no children, Java's truncating
		// division still gives one row.
		int itemWidth = (width - (2 * gap)) / 3;
		int linesNum = (getChildCount() - 1) / 3 + 1;
		int height = itemWidth * linesNum + ((linesNum - 1) * gap);
		
		setMeasuredDimension(width, height);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed on every layout pass, so a child added without a size change
		// is positioned too.
		if (getChildCount() > 0) {
			int width = getWidth();
			int itemWidth = (width - (2 * gap)) / 3;
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				View view = getChildAt(i);
				// Child i goes to row i / 3 and column i % 3; with 103-pixel cells and gap 5,
				// child 4 is placed at (108, 108).
				int row = i / 3;
				int column = i % 3;
				int top = row * (gap+itemWidth);
				int left = column * (gap+itemWidth);
				view.layout(left, top, left + itemWidth, top + itemWidth);
			}
		}

	}

	public int getGap() {
		return gap;
	}

	public void setGap(int gap) {
		this.gap = gap;
	}

	public void setImagesData(List<String> images) {
		// A null or empty list leaves the current children and their images unchanged.
		if (images != null && !images.isEmpty()) {
			int childCount = getChildCount();
			if (childCount <= 0) {
				for (int i = 0; i < images.size(); i++) {
					ImageView iv = initImageView();
					addView(iv);
					ImageLoader.getInstance().displayImage(images.get(i), iv,
							option, null);
				}
			} else {
				int dataSize = images.size();
				if (childCount > dataSize) {
					removeViews(dataSize - 1, childCount - dataSize);
					for (int i = 0; i < dataSize; i++) {
						ImageLoader.getInstance().displayImage(
								images.get(i),
								(ImageView) getChildAt(i), option, null);
					}
				} else {
					// Missing ImageViews are appended as the loop reaches them, so getChildAt(i)
					// exists for every URL.
					for (int i = 0; i < dataSize; i++) {
						if (i >= childCount) {
							ImageView iv = initImageView();
							addView(iv);
						}
						ImageLoader.getInstance().displayImage(
								images.get(i),
								(ImageView) getChildAt(i), option, null);
					}
				}
			}
		}
	}

	private ImageView initImageView() {
		ImageView iv = new ImageView(getContext());
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return iv;
	}

}
