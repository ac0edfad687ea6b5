/*
 * Shows one picture full screen and lets the user save it. initViews picks the source: the
 * DiscussBookListBean's first picture when the bean is present and the "from" extra is 0,
 * otherwise the "url" extra. A URL containing ".gif" is downloaded raw on a background thread
 * through downloadBytes and readStream into the GIF view, falling back to the image loader on
 * failure; isGif tracks which view holds the picture. Tapping the picture or the background, or
 * pressing Back, closes the screen. The save button writes the shown bitmap to external storage
 * under a name hashed from its URL.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.bean.DiscussBookListBean;
import com.android.comicsisland.common.HashUtils;
import com.android.comicsisland.gifview.GifImageView;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.utils.BitmapUtils2;
import com.android.comicsisland.utils.ToastUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@NBSInstrumented
public class LargeWallpaperActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rootView;
	private ImageView imageView;
	private GifImageView gifView;
	private TextView titleView;
	private ImageView saveButton;
	private DiscussBookListBean discussBookInfo;
	
	private String width, height;
	private DisplayImageOptions imageOptions;
	private boolean liked = false;
	private String url = null;
	/**
	 * Value of the "from" extra; 0 together with a bean selects the bean's picture.
	 */
	private int source = 0;
	/**
	 * True while the GIF view holds the picture; the fallback sets it back to false so that saving
	 * reads imageView.
	 */
	private boolean isGif = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_largewallpaper);

		imageOptions = new ImageOptionsBuilder().buildScaledOptions(R.color.C2, true,
				ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
		// 从intent获取大图数据
		Intent intent = this.getIntent();
		url = intent.getStringExtra("url");
		width = intent.getStringExtra("width");
		height = intent.getStringExtra("height");
		source = intent.getIntExtra("from", 0);
		discussBookInfo = (DiscussBookListBean) intent.getSerializableExtra("DiscussBookListBean");
		liked = intent.getBooleanExtra("like", false);
		// 初始化视图
		initViews();
	}
	
	/**
	 * Fetches the whole body of url with a GET and a 5 second read timeout. The inner finally
	 * closes the stream before the outer one disconnects, even when reading throws.
	 */
	public static byte[] downloadBytes(String url) throws IOException {
		URL video_url = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) NBSInstrumentation.openConnection(video_url.openConnection());
		conn.setRequestMethod("GET");
		conn.setReadTimeout(5 * 1000);
		try {
			InputStream inStream = conn.getInputStream();
			try {
				return readStream(inStream);
			} finally {
				inStream.close();
			}
		} finally {
			conn.disconnect();
		}
	}
	/**
	 * Copies the stream in reads of up to 1024 bytes until read returns -1; a 2500-byte body can
	 * arrive as 1024, 1024 and 452. Closing a ByteArrayOutputStream has no effect, and the result
	 * is a new array.
	 */
	public static byte[] readStream(InputStream inStream) throws IOException {  
        byte[] buffer = new byte[1024];  
        int len = -1;  
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
  
        while( (len=inStream.read(buffer)) != -1){  
            outStream.write(buffer, 0, len);  
        }  
        outStream.close();  
        return outStream.toByteArray();  
    }  

	/**
	 * 初始化视图
	 */
	public void initViews() {
		rootView = (RelativeLayout) findViewById(R.id.rootView);
		// Taps on the background and on the picture both close the screen.
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NBSEventTraceEngine.onClickEventEnter(arg0, this);
				finish();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		titleView = (TextView) findViewById(R.id.title);
		imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NBSEventTraceEngine.onClickEventEnter(arg0, this);
				finish();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		gifView = (GifImageView) findViewById(R.id.image_gif);
		saveButton = (ImageView) findViewById(R.id.btnSave);
		saveButton.setOnClickListener(LargeWallpaperActivity.this);
		// Example: a bean with "from" 0 shows its first picture, while a bean with "from" 1 still
		// titles the screen but shows url.
		if(discussBookInfo != null && source == 0){
			titleView.setText(discussBookInfo.title);
			// Only the first entry of picurls is used, and ".gif" anywhere in its lowercased URL
			// takes the GIF path.
			if(discussBookInfo.picurls.get(0).bigpicture.toLowerCase().indexOf(".gif") != -1){
				isGif = true;
				gifView.setVisibility(View.VISIBLE);
				// The GIF is downloaded off the UI thread; the still-image fallback runs back on it.
				final Runnable showStill = new Runnable() {
					@Override
					public void run() {
						isGif = false;
						imageView.setVisibility(View.VISIBLE);
						imageLoader.displayImage(discussBookInfo.picurls.get(0).bigpicture,
								imageView, imageOptions, null);
					}
				};
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							byte[] bt = downloadBytes(discussBookInfo.picurls.get(0).bigpicture);
							gifView.setBytes(bt);
							gifView.startAnimation();
							// A zero width or height is taken as a failed decode and switches to
							// the still image, just as an exception does.
							if(gifView.getGifWidth() == 0 || gifView.getGifHeight() == 0){
								runOnUiThread(showStill);
							}
						} catch (Exception e) {
							runOnUiThread(showStill);
						}
					}
				}).start();
			}else{
				imageView.setVisibility(View.VISIBLE);
				this.imageLoader.displayImage(discussBookInfo.picurls.get(0).bigpicture,
						imageView, imageOptions, null);
			}
		}else{
			// Here the title comes from the bean when there is one, but the picture always comes
			// from url.
			if(discussBookInfo != null){
				titleView.setText(discussBookInfo.title);
			}
			if(url.toLowerCase().indexOf(".gif") != -1){
				isGif = true;
				gifView.setVisibility(View.VISIBLE);
				final Runnable showStill = new Runnable() {
					@Override
					public void run() {
						isGif = false;
						imageView.setVisibility(View.VISIBLE);
						imageLoader.displayImage(url,
								imageView, imageOptions, null);
					}
				};
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							byte[] bt = downloadBytes(url);
							gifView.setBytes(bt);
							gifView.startAnimation();
							if(gifView.getGifWidth()==0 || gifView.getGifHeight()== 0){
								runOnUiThread(showStill);
							}
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(showStill);
						}
					}
				}).start();
			}else{
				imageView.setVisibility(View.VISIBLE);
				this.imageLoader.displayImage(url,
						imageView, imageOptions, null);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/** 按键响应 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and is consumed; other keys get the default handling.
		switch (keyCode) {
		// 点击返回键
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btnSave:
			if(imageView != null || gifView != null){
				try {
					Bitmap bitmap = null;
					// isGif selects the view whose drawable is saved; a drawable that is not a
					// BitmapDrawable throws, and the outer catch ends the save silently.
					if(!isGif){
						BitmapDrawable bd = (BitmapDrawable)imageView.getDrawable();
						bitmap = bd.getBitmap();
					}else{
						BitmapDrawable bd = (BitmapDrawable)gifView.getDrawable();
						bitmap = bd.getBitmap();
					}
					// The bean's picture is named after its first entry, so that branch needs one;
					// a picture from url is named after url.
					if (bitmap != null && (discussBookInfo == null || source != 0 || discussBookInfo.picurls != null && !discussBookInfo.picurls.isEmpty())){
						Uri uri = null;
						String postfix = ".jpg";
						// The extension follows the view being saved: .gif while the GIF view is
						// shown, .jpg otherwise.
						if(isGif)
							postfix = ".gif";
						// The file name is the hash of the picture's URL plus the extension, so
						// saving the same picture again gives the same name.
						if(discussBookInfo != null && source == 0){
							// 保存大图
							try {
								// OutOfMemoryError is an Error, which the outer catch of Exception
								// would not catch, so it has its own handler and uri stays null.
								uri = BitmapUtils2.saveBitmap(this, bitmap,
										Environment.getExternalStorageDirectory()
												+ "/manhuadao/saveimage", HashUtils
												.hash(discussBookInfo.picurls.get(0).bigpicture)
												+ postfix, null);
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
							}
						}else{
							try {
								uri = BitmapUtils2.saveBitmap(this, bitmap,
										Environment.getExternalStorageDirectory()
												+ "/manhuadao/saveimage", HashUtils
												.hash(url)
												+ postfix, null);
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
							}
						}
						
						// Only a returned Uri counts as success: a long toast then confirms the
						// save and the save button shows its pressed image.
						if (uri != null) {
							ToastUtils.showLongToast(this,
									getString(R.string.save_to_photo));
							saveButton
									.setImageResource(R.drawable.save_bg_pressed);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
}
