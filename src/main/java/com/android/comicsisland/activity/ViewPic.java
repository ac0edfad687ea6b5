/*
 * Shows the bitmap the application holds. Back closes the screen. Share opens
 * ShareDialogNewActivity with flags that name this screen as the source and ask for picture
 * sharing and local saving; the bitmap is not put in the intent.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.comicsisland.common.BaseApplication;

/**
 * Shows the picture just made in the DIY editor (kept by the application) and offers to share or
 * save it.
 */
public class ViewPic extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_pic);
		ImageView imageView = (ImageView) findViewById(R.id.view_pic_image);
		// When nothing was stored, setImageBitmap receives null and the view shows no image.
		imageView.setImageBitmap(((BaseApplication) getApplication()).getSharedBitmap());
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.view_pic_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ViewPic.this, ShareDialogNewActivity.class);
				intent.putExtra("tag", ViewPic.class.getSimpleName());
				intent.putExtra("sharePicModel", true);
				intent.putExtra("savePicToLocal", true);
				startActivity(intent);
			}
		});
	}
}
