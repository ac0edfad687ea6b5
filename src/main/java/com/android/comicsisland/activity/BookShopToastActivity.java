/*
 * Shows a full-screen image over the shop and hands taps on it to BookShopToastCloseListener.
 */
package com.android.comicsisland.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

public class BookShopToastActivity extends BaseActivity{
	private ImageView imageView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookshop_toast);
		imageView = (ImageView)findViewById(R.id.image);
		imageView.setOnClickListener(new BookShopToastCloseListener(BookShopToastActivity.this));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching the drawable's callback and clearing the image keeps the drawable from holding
		// on to this view after the activity is destroyed.
		Drawable tempDrawable = imageView.getDrawable();
		if(tempDrawable!=null){
			tempDrawable.setCallback(null);
			imageView.setImageDrawable(null);
		}
		imageView = null;
	}
}
