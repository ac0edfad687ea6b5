/*
 * Lets the user pick from nine sticker marks in a horizontal list and place them over a picture
 * loaded from the "picurl" extra. The picture and the placed marks share a FrameLayout canvas, and
 * click listeners on the canvas, the list items, the merge button and the back button do the work.
 * The adapter's selected position decides which list item shows its highlight cover.
 * disableEditing turns off editing on placed marks, captureView renders a view into a bitmap, and
 * a child activity that returns result code 2 closes this one.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.watermark.SingleTouchView;
import com.android.comicsisland.widget.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class WaterMarkPortraitActivity extends Activity {

	FrameLayout canvas;
	/**
	 * Parallel to markIcons: the name at each index labels the icon at the same index, so both
	 * arrays must keep the same length and order.
	 */
	private String markNames[] = new String[] { "愤怒", "圆圈", "皇冠", "萌萌哒",
			"猪鼻子", "大便", "星星眼", "阳光普照", "兔牙" };
	int markIcons[];
	Context context;
	private String picUrl;
	private String picReferer;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, hence this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.watermark_add);
		context = WaterMarkPortraitActivity.this;
		canvas = (FrameLayout) this.findViewById(R.id.canvas);
		readIntent();
		ImageView imageView = (ImageView) findViewById(R.id.image);
		if (picUrl != null) {
			ImageLoader.getInstance().displayImage(picUrl, imageView);
		}

		canvas.setOnClickListener(new WaterMarkCanvasClickListener(this));
		findViewById(R.id.hebing_btn).setOnClickListener(new WaterMarkMergeClickListener(this));
		markIcons = new int[] { R.drawable.watermark_anger,
				R.drawable.watermark_circle, R.drawable.watermark_crown,
				R.drawable.watermark_mengmengda, R.drawable.watermark_pignose,
				R.drawable.watermark_shit, R.drawable.watermark_star,
				R.drawable.watermark_sunshine, R.drawable.watermark_tooth };
		HorizontalListView listview = (HorizontalListView) findViewById(R.id.horizontalScrollListView1);
		final WaterMarkAdapter adapter = new WaterMarkAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new WaterMarkItemClickListener(this, adapter));

		findViewById(R.id.back).setOnClickListener(new WaterMarkBackClickListener(this));

	}

	int selectedMark = 1;

	// The first three children of the canvas are not marks
	final void disableEditing() {
		// Each child from index 3 on is cast to SingleTouchView, so any other view type added
		// there would throw ClassCastException.
		for (int i = 3; i < canvas.getChildCount(); i++) {
			((SingleTouchView) canvas.getChildAt(i)).setEditable(false);
		}
	}

	class WaterMarkAdapter extends BaseAdapter {

		/**
		 * Starts far outside the nine valid indices, so no item shows its cover until a selection
		 * is set.
		 */
		private int selectedPosition = 10000;

		@Override
		public int getCount() {
			return markIcons.length;
		}

		@Override
		public Object getItem(int index) {
			return index;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_list_horizontal, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.markName = (TextView) convertView
						.findViewById(R.id.markname);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.image);
				viewHolder.cover = (ImageView) convertView
						.findViewById(R.id.cover);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = ((ViewHolder) convertView.getTag());
			}

			viewHolder.image.setImageDrawable(getResources().getDrawable(
					markIcons[index]));
			viewHolder.markName.setText(markNames[index]);
			// Both branches are needed because recycled views keep the cover visibility from the
			// item they showed before.
			if (selectedPosition == index)
				viewHolder.cover.setVisibility(View.VISIBLE);
			else
				viewHolder.cover.setVisibility(View.GONE);
			return convertView;
		}

		private class ViewHolder {
			public TextView markName;
			public ImageView image;
			public ImageView cover;
		}

		/**
		 * @param selectedPosition
		 *            the selectedPosition to set
		 */
		public void setSelectedPosition(int selectedPosition) {
			this.selectedPosition = selectedPosition;
		}

	}

	final Bitmap captureView(View view0) {
		view0.setDrawingCacheEnabled(true);
		// UNSPECIFIED specs with size 0 let the view measure itself at its own preferred size.
		view0.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view0.buildDrawingCache();
		// The bitmap is created from the cache before destroyDrawingCache releases it.
		Bitmap bitmap = Bitmap.createBitmap(view0.getDrawingCache());
		view0.destroyDrawingCache();
		return bitmap;

	}

	private void readIntent() {
		Intent intent = getIntent();
		picUrl = intent.getStringExtra("picurl");
		picReferer = intent.getStringExtra("picReferer");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child activity that finishes with result code 2 closes this screen as well, whatever
		// the request code.
		if (resultCode == 2) {
			finish();
		}
	}
}
