/*
 * Shows a swipeable full-screen preview of post pictures passed in through the launching intent,
 * one pager page per picture. Each page first shows the thumbnail, then picks a renderer from the
 * big picture's URL and size. An animated GIF view is fed with bytes downloaded on a worker
 * thread, the shared image loader fills a zoomable image view, and a WebView page handles pictures
 * too large for the screen. A failed or empty GIF decode falls back to the image view. Tapping any
 * renderer or pressing back closes the activity, and each page's save button writes its picture to
 * external storage on a background thread.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.comicsisland.bean.WeiboPicUrlBean;
import com.android.comicsisland.gifview.GifImageView;
import com.android.comicsisland.utils.BitmapUtils2;
import com.android.comicsisland.utils.ConfigStore;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.viewpager.TouchImageView;
import com.android.comicsisland.common.HashUtils;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

@NBSInstrumented
public class BlogImagePreviewActivity extends BaseActivity {
	private ViewPager viewPager;
	private Intent intent;
	/**
	 * The picture list read from the intent; the adapter indexes into it by page position and
	 * reports its size as the page count.
	 */
	public ArrayList<WeiboPicUrlBean> picUrls;
	private DisplayImageOptions displayOptions;
	/**
	 * Names the screen that opened the preview; it only chooses which analytics event the save
	 * button reports.
	 */
	private String fromPage;
	private boolean loadingFlag;
	private boolean hasGif = false;
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blog_imagepreview);
		// The hardware-acceleration window flag is set only when the stored setting enables it.
		if (ConfigStore.isHardwareAccelerationEnabled(getApplicationContext())) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		// Options for full-size static images: a placeholder on failure or empty URI, disc cache
		// on, memory cache off, full ARGB_8888 colour and exact scaling.
		displayOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.loading_bookrack)
				.showImageForEmptyUri(R.drawable.loading_bookrack).cacheOnDisc(true).cacheInMemory(false).bitmapConfig(Bitmap.Config.ARGB_8888).imageScaleType(ImageScaleType.EXACTLY).build();
		intent = getIntent();
		// The list arrives inside the "mBundle" extra under the key "picurls"; without it there is
		// nothing to page through, so the activity closes at once.
		picUrls = (ArrayList<WeiboPicUrlBean>) intent.getBundleExtra("mBundle").getSerializable("picurls");
		
		if(picUrls == null){
			finish();
			return;
		}
		//来源页面
		fromPage = intent.getStringExtra("from") == null ? "" : intent.getStringExtra("from");	
		initViewPager();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		ImagePagerAdapter adapter = new ImagePagerAdapter();
		viewPager.setAdapter(adapter);
		// Keeps one page on each side of the current one alive, so at most three pages hold views
		// and downloads at a time.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setCurrentItem(intent.getIntExtra("position", 0));
	}
	
	/**
	 * Builds one page view per picture on demand; the pager calls instantiateItem when a page
	 * comes near the screen and destroyItem when it moves out of range.
	 */
	class ImagePagerAdapter extends PagerAdapter {
		/**
		 * Shared by every page and overwritten on each instantiateItem call, so the per-picture
		 * result is also copied into the bean for the save button to read later.
		 */
		boolean isLargeImage = false;
		
		@Override
		public int getCount() {
			return picUrls.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The GIF view is released before the page view leaves the container, so a page that
			// scrolls out of range stops its animation.
			container.removeView(((View) object).findViewById(R.id.image_web));
			GifImageView gifView = (GifImageView) ((View) object).findViewById(R.id.image_gif);
			if(gifView!=null){
				gifView.release();
			}
			container.removeView(((View) object).findViewById(R.id.image_gif));
			container.removeView((View) object);
		}

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final WeiboPicUrlBean bean = picUrls.get(position);
			View contentView = getLayoutInflater()
					.inflate(R.layout.multi_images_preview, container, false);
			
			TextView imageSize = (TextView)contentView.findViewById(R.id.imageCount);
			// Page counter is one-based, e.g. the first of 4 pictures shows "1/4".
			imageSize.setText(position+1+"/"+picUrls.size());
			//显示图片的TouchImageView
			final TouchImageView imageView = (TouchImageView) contentView.findViewById(R.id.imageView);
			final ImageView pre_imageview = (ImageView) contentView.findViewById(R.id.pre_imageView);
			final GifImageView gifImageView = (GifImageView) contentView.findViewById(R.id.image_gif);
			final WebView webView = (WebView) contentView.findViewById(R.id.image_web);
			ImageView btnSave = (ImageView) contentView.findViewById(R.id.btnSave);
			final String url = bean.bigpictureurl;
			final ProgressBar progBar = (ProgressBar) contentView.findViewById(R.id.progBar);
			pre_imageview.setVisibility(View.VISIBLE);
			showLoading();
			gifImageView.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
			// The small thumbnail is shown with default options while the large picture loads in
			// the renderer chosen below.
			imageLoader.displayImage(bean.smallpictureurl, pre_imageview, (DisplayImageOptions) null);
			// GIF detection is a case-insensitive substring match, so a URL ending in ".GIF?x=1"
			// also takes the animated path.
			if(url.toLowerCase().indexOf(".gif")!=-1){
				hasGif = true;
				pre_imageview.setVisibility(View.GONE);
				webView.setVisibility(View.GONE);
				gifImageView.setVisibility(View.VISIBLE);
				//gif点击事件
				gifImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BlogImagePreviewActivity.this.finish();
					}
				});
				imageView.setVisibility(View.GONE);
				hideLoading();
				// The download runs off the UI thread, and only the fallback view switching is
				// posted back with runOnUiThread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							byte[] bys = downloadBytes(url);
							gifImageView.setBytes(bys);
							gifImageView.startAnimation();
							hasGif = true;
							// A zero width or height means the bytes did not decode as a GIF, so
							// the page switches to the static image loader for the same URL.
							if(gifImageView.getGifWidth()==0||gifImageView.getGifHeight()==0){
								runOnUiThread(new Runnable() {
									@Override
									public void run() {	
										hasGif = false;
										gifImageView.setVisibility(View.GONE);
										imageView.setVisibility(View.VISIBLE);
										loadImage(imageView,url, pre_imageview, progBar);
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {		
									hasGif = false;
									gifImageView.setVisibility(View.GONE);
									imageView.setVisibility(View.VISIBLE);
									loadImage(imageView,url, pre_imageview, progBar);
								}
							});
						}
					}
				}).start();
			}else{
				hasGif = false;
				gifImageView.setVisibility(View.GONE);
				// Width and height come from the bean as strings; see isOversized for how they are
				// compared with the screen size.
				isLargeImage = isOversized(bean.width, bean.height, screenWidth, screenHeight);
				bean.isLarge = isLargeImage;
				// Oversized pictures go to the WebView, which gives pinch zoom over the full-size
				// image without the image view decoding it.
				if(isLargeImage){
					imageView.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
					loadHtmlImage(webView, url);
					progBar.setVisibility(View.GONE);
					imageView.setVisibility(View.GONE);
				}else{	
					imageView.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
					loadImage(imageView,url,pre_imageview, progBar);
				}
			}
			btnSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only these two source screens send an analytics event; any other value,
					// including the empty default, saves without one.
					if(fromPage.equals("NewWeiboDetailActivity")){
						MobclickAgent.onEvent(BlogImagePreviewActivity.this, "weibo", getResources().getString(R.string.umeng_weibo_image_save_from_detail));
					}else if(fromPage.equals("WeiboList")){
						MobclickAgent.onEvent(BlogImagePreviewActivity.this, "weibo", getResources().getString(R.string.umeng_weibo_image_save_from_list));
					}
					final boolean isGif = gifImageView.getVisibility() == View.VISIBLE;
					new Thread(new Runnable() {
						@Override
						public void run() {
							Bitmap b = null;
							byte[] byteArray = null;
							try {
								// isGif comes from this page's GIF view, read when the save
								// button is tapped.
								if(!isGif){//静态图片
									// A large picture was shown in the WebView, so no bitmap is
									// held locally and it is fetched again; a normal one reuses
									// the bitmap the image view already displays.
									if(bean.isLarge){
										b = downloadBitmap(url);
									}else{
										b = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
									}
								}else{//gif
									byteArray = downloadBytes(url);
									// For a GIF both the raw bytes and a decoded bitmap are handed
									// to the saver; a failed download or decode leaves the bitmap
									// null and nothing is saved.
									b = NBSBitmapFactoryInstrumentation.decodeByteArray(byteArray, 0, byteArray.length); 
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The file name is a hash of the URL plus this suffix, so saving the
							// same picture twice targets the same file name.
							String suffix = isGif?".gif":".jpg";
							Uri uri = null;
							if(b!=null){
								try {
									uri =BitmapUtils2.saveImage(BlogImagePreviewActivity.this, b,Environment.getExternalStorageDirectory() + "/manhuadao/saveimage",HashUtils.hash(url)+suffix, byteArray);
								} catch (OutOfMemoryError e) {
									e.printStackTrace();
								}
							}
							// The toast appears only when the saver returned a URI; any failure
							// ends silently after printing the stack trace.
							if(uri!=null){
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ToastUtils.show(BlogImagePreviewActivity.this, getString(R.string.save_to_photo));
									}
								});
							}
						}
					}).start();
					
				}
			});
			
			
			// A failure while adding the view is only printed, and the page view is still returned
			// to the pager.
			try {
				container.addView(contentView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return contentView;
		}
		
	}
	
	/**
	 * Loads a full-size static image into the zoomable view and tears down the thumbnail and
	 * progress bar once loading ends.
	 */
	private void loadImage(final TouchImageView imageView, final String url, final ImageView pre_imageview,final ProgressBar progBar) {
		imageLoader.displayImage(url, imageView, displayOptions,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// Every end state (failed, complete, cancelled) hides the same loading
						// indicators, so the thumbnail never stays over the final image.
						hideLoading();
						pre_imageview.setVisibility(View.GONE);
						progBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						hideLoading();
						pre_imageview.setVisibility(View.GONE);
						progBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						hideLoading();
						pre_imageview.setVisibility(View.GONE);
						progBar.setVisibility(View.GONE);
					}

					public void onLoadingEventLog(String str) {
						hideLoading();
						pre_imageview.setVisibility(View.GONE);
						progBar.setVisibility(View.GONE);
					}
				}, null);

		// A tap on the static image closes the preview, matching the GIF view and the WebView
		// image.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BlogImagePreviewActivity.this.finish();
			}
		});
	}
	
	//判断图片是否超出屏幕限制
	public boolean isOversized(String w, String h, int widthlimit, int heightlimit) {
        // Starts as oversized and is cleared only when both sides fit the screen, or when both
        // exceed it and neither side is more than about twice the other. If parsing fails, width
        // and height stay 0, so the picture counts as fitting.
        boolean isOversized = true;
        int width = 0;
        int height = 0;
        try {
            width = Integer.parseInt(w);
            height = Integer.parseInt(h);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        // Worked examples on a 1080x1920 screen: 2000x1000 exceeds only the width and stays
        // oversized, and 800x5000 exceeds only the height and stays oversized.
        if (width > widthlimit) {
            if (height > heightlimit) {
                // Integer division: 2000x2500 gives 1 and 0, so it is not oversized, and 1200x3500
                // gives 3500/1200 = 2, which still passes.
                if ((height / width) <= 2 && (width / height) <= 2) {
                    isOversized = false;
                }
            }
        } else {
            if (height <= heightlimit) {
                isOversized = false;
            }
        }

        return isOversized;
    }
	/**
	 * Fetches and decodes a whole picture over HTTP, returning null on any exception or
	 * out-of-memory error. The stream and connection are closed in finally whatever happens.
	 */
	private Bitmap downloadBitmap(String pic) {
		Bitmap bmp = null;
		InputStream in = null;
		HttpURLConnection conn = null;
		try {
			// The connection is passed through the monitoring wrapper before use, as in
			// downloadBytes.
			conn = (HttpURLConnection)NBSInstrumentation.openConnection((new URL(pic)).openConnection());
			conn.setDoInput(true);
			conn.connect();
			in = conn.getInputStream();
			bmp = NBSBitmapFactoryInstrumentation.decodeStream(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bmp;
	}
	
	/**
	 * Shows the picture in a WebView page where it is centred at full width, zoom is enabled and
	 * the overview fits the screen. The activity is exposed to page scripts as "webImgClick".
	 */
	private void loadHtmlImage(WebView wv, String url) {
		wv.setBackgroundColor(0xFF000000);
		WebSettings settings = wv.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);// 设置显示缩放按钮
		settings.setSupportZoom(true);// 支持缩放
		settings.setDisplayZoomControls(false);
		settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setUseWideViewPort(true);
		wv.addJavascriptInterface(this, "webImgClick");
		// 转义后放入src属性,防止注入页面
		String safeUrl = url.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
		// The URL was escaped with & first, so the entities added by the later replacements are
		// not escaped a second time, and quotes or angle brackets cannot end the src attribute.
		String html = "<html><head><style> html,body{background:transparent;margin:0;padding:0;} *{-webkit-tap-highlight-color:rgba(0, 0, 0, 0);}</style>"
				+ "</head><body ><table style=\"width: 100%;height:100%;\"><tr style=\"width: 100%;\"><td valign=\"middle\" align=\"center\" style=\"width: 100%;\"><div style=\"display:block\"><img name=\"gagImg\" src=\""
				+ safeUrl + "\" width=\"100%\" style=\"\" /></div></td></tr></table></body></html>";
		wv.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		wv.setWebViewClient(new WebPageClient());
	}

	private class WebPageClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Any navigation inside the page is loaded in the same WebView rather than handed to
			// another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// After the page loads, the injected script gives every img a click handler that calls
			// jsInvokeJava, so tapping the picture closes the preview like the other renderers.
			hideLoading();
			view.loadUrl("javascript:(function(){"
					+ "  var objs = document.getElementsByTagName(\"img\"); " 
					+ "  for(var i=0;i<objs.length;i++){"
					+ "     objs[i].onclick=function(){ "
					+ "         window.webImgClick.jsInvokeJava(this.src); " 
					+ "      } " 
					+ " }" + "})()");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always closes the preview and consumes the key; other keys keep the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BlogImagePreviewActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Called from the page script on an image tap; the image source passed in is ignored.
	 */
	@android.webkit.JavascriptInterface
	public void jsInvokeJava(String img) {
		this.finish();
	}

	public static byte[] readStream(InputStream inStream) throws IOException {
		// Copies the stream in 1024-byte chunks until read returns -1, so an empty stream gives an
		// empty array.
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		return outStream.toByteArray();
	}
	
	/**
	 * Fetches the URL with a GET and a 5-second read timeout, returning every byte of the body.
	 * IOException reaches the caller, and the stream and connection are closed in finally blocks
	 * either way.
	 */
	public static byte[] downloadBytes(String urlString) throws IOException {
		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection)NBSInstrumentation.openConnection(url.openConnection());
		conn.setRequestMethod("GET");
		conn.setReadTimeout(5000);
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
}
