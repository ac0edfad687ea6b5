/*
 * Shows a comment's pictures full screen in a swipeable pager, starting at the index passed as
 * "position", and moves on to later comment pages when the user swipes past the end. picUrls is
 * the one list the pager reads: each PictureAdapter is built on that same ArrayList, so refilling
 * it in parsePictures changes what the current adapter sees. EndViewPager reports edge swipes
 * through leftPager and rightPager, which move pageIndex. Once pageIndex passes the picture count,
 * rightPager bumps commentPageNum and calls loadNextPage, whose reply reaches parsePictures
 * through onRequestResult and resets the pager to its first picture.
 */
package com.android.comicsisland.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.comicsisland.bean.WeiboListBean;
import com.android.comicsisland.bean.WeiboPicUrlBean;
import com.android.comicsisland.prefs.SpUtils;
import com.android.comicsisland.gifview.GifImageView;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.LogUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.viewpager.TouchImageView;
import com.android.comicsisland.widget.EndViewPager;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ImagePreviewActivity extends BaseActivity implements EndViewPager.PagerListener {

	private EndViewPager viewPager;// 滑动控件
	private DisplayImageOptions imageOptions;
	private ImageView imageView;
	private int position;// 当前浏览下标
	private int blogId, commentPageNum; // 图片所属评论信息,当前评论所在页
	private ArrayList<WeiboPicUrlBean> picUrls = new ArrayList<WeiboPicUrlBean>(); // 当前显示的图片列表
	private static final int REQ_GETMOREPICS = 20; // 请求更多图片信息
	/**
	 * Edge-swipe counter starting at 1: rightPager raises it and resets it to 1 after a new page
	 * is requested, while leftPager lowers it but never below 0.
	 */
	private int pageIndex = 1; //当前浏览页数

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_preview);
		// Options shared by every still picture in the pager: the same placeholder while loading,
		// on failure and for an empty URI, with disk caching and exact scaling.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_bookrack)
				.showImageOnFail(R.drawable.loading_bookrack)
				.showImageForEmptyUri(R.drawable.loading_bookrack)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.ALPHA_8)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		// 当前所属评论ID,由于显示网络大图
		blogId = getIntent().getIntExtra("blogId", 0);
		// 当前浏览评论所在一行
		position = getIntent().getIntExtra("position", 0);
		// 当前评论在第几页
		commentPageNum = getIntent().getIntExtra("commentPagerNum", 0);
		Bundle bundle = getIntent().getBundleExtra("bundle");
		picUrls = (ArrayList<WeiboPicUrlBean>) bundle.getSerializable("picurls");
		// Without pictures the screen closes at once, and the return keeps initViewPager from
		// building a pager over nothing.
		if(picUrls == null||picUrls.isEmpty()){
			finish();
			return;
		}
		initViewPager();
	}

	/** 初始化滑动控件 */
	private void initViewPager() {
		viewPager = (EndViewPager) findViewById(R.id.viewpager);
		// The adapter holds picUrls itself rather than a copy, so later changes to the list reach
		// it.
		PictureAdapter adapter = new PictureAdapter(picUrls);
		viewPager.setEndPager(this);
		viewPager.setAdapter(adapter);
		// Jumps to the tapped picture; ViewPager clamps an index past the end to the last page.
		viewPager.setCurrentItem(position);
	}

	/**
	 * Requests one page of 20 comments for blogId on page commentPageNum; the answer comes back
	 * through onRequestResult. With no network only a toast is shown, and commentPageNum steps back,
	 * so the next swipe past the end asks for the same page again.
	 */
	private void loadNextPage(){
		if(!CommonUtils.isNetworkAvailable(ImagePreviewActivity.this)){
			Toast.makeText(ImagePreviewActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
			commentPageNum--;
			return;
		}
		// The body names the post, a type of "0", the page number and a page size of 20;
		// REQ_GETMOREPICS tags the request so onRequestResult can route the reply.
		JSONObject json = new JSONObject();
		paramList.clear();
		try {
			json.put("blogid", blogId);
			json.put("type", "0");
			json.put("pageno", commentPageNum);
			json.put("pagesize", "20");
			//此处获取页面的图片，只需要取一页图片
			startRequest(AppConfig.BASE_URL + AppConfig.COMMENT_LIST_URL, json.toString(),true, REQ_GETMOREPICS);
			LogUtils.debug("getNextPagePictures", json.toString());
		} catch (JSONException e) {
			// A failed put only prints the trace, so no request is sent.
			e.printStackTrace();
		}
	}
	
	/** 请求结果 */
	@Override
	protected void onRequestResult(String result, int requestFlag) {
		super.onRequestResult(result, requestFlag);
		// Only the picture request is handled here; other flags get just the base class handling.
		if (requestFlag == REQ_GETMOREPICS) {
			parsePictures(result);
		} 
	}
	
	/**
	 * Expects a JSON reply with "code" and "info"; only code "200" changes the pager.
	 */
	private void parsePictures(String result){
		if (result != null) {
			try {
				String code = JsonUtils.getString(result, "code");
				if ("200".equals(code)) {
					String info = JsonUtils.getString(result, "info");
					List<WeiboListBean> weiboList = JsonUtils.parseList(info,  
							(new com.google.gson.reflect.TypeToken<ArrayList<WeiboListBean>>() {}).getType());
					// Each comment's picurls are appended in list order, skipping comments with
					// none: comments with 2, 0 and 3 pictures give 5 pages, with the third
					// comment's first picture at index 2.
					if (weiboList != null) {
						// The next page's pictures replace the ones shown until now.
						picUrls.clear();
						int listSize = weiboList.size();
						for (int i = 0; i < listSize; i++) {
							ArrayList<WeiboPicUrlBean> imgurls = weiboList.get(i).picurls;
							if(imgurls != null && !imgurls.isEmpty()){
								picUrls.addAll(imgurls);
							}
							
						}
						try{
							// A fresh adapter over the refilled list makes the pager rebuild its
							// pages, and the view moves back to the first picture of the new page.
							PictureAdapter adapter = new PictureAdapter(picUrls);
							viewPager.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							viewPager.setCurrentItem(0);
						} catch(Exception e){
							e.printStackTrace();
						}
					} else {
						// A reply with no list removes the adapter, so the pager shows no pages.
						viewPager.setAdapter(null);
						ToastUtils.showToast(ImagePreviewActivity.this, "没有更多数据");
					}
				} else {
					// Any other code shows the server's code_msg text as a toast.
					String message = JsonUtils.getString(result, "code_msg");
					ToastUtils.showToast(ImagePreviewActivity.this, message);
				}
			} catch (Exception e) {
				// Parsing failures are only logged.
				e.printStackTrace();
			}
		} 
	}
	
	/** 滑动控件页面适配器 */
	class PictureAdapter extends PagerAdapter {

		private int refreshCount = 0;
		private ArrayList<WeiboPicUrlBean> pictureUrls = new ArrayList<WeiboPicUrlBean>();

		public PictureAdapter(ArrayList<WeiboPicUrlBean> pictureUrls) {
			this.pictureUrls = pictureUrls;
		}

		@Override
		public int getCount() {
			return pictureUrls.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so identity is the match.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// While refreshCount is positive, each call uses up one count and returns
			// POSITION_NONE, which makes ViewPager drop and re-create that page; otherwise the
			// default answer keeps the page.
			if (refreshCount > 0) {
				refreshCount--;
				return POSITION_NONE;
			} else {
				return super.getItemPosition(object);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = getLayoutInflater().inflate(
					R.layout.item_image_preview, container, false);
			final TouchImageView ti = (TouchImageView) view
					.findViewById(R.id.imageView);
			final GifImageView gifImage = (GifImageView) view.findViewById(R.id.image_gif);
			// position indexes the list this adapter was built on.
			final String url = pictureUrls.get(position).bigpictureurl;
			// Tapping a still picture closes the preview.
			ti.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					finish();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			// Matching ignores case and looks anywhere in the URL, so both ".GIF" and ".gif?x=1"
			// take the GIF path.
			if(url.toLowerCase().indexOf(".gif") != -1){
				gifImage.setVisibility(View.VISIBLE);
				ti.setVisibility(View.GONE);
				// The GIF bytes are fetched off the UI thread; the still-image fallback is posted
				// back to the UI thread because it touches views.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
							try {
								byte[] bt = SpUtils.downloadBytes(url);
								gifImage.setBytes(bt);
								gifImage.startAnimation();
								// A zero width or height is treated as a failed decode, so the
								// picture is shown as a still image instead.
								if(gifImage.getGifWidth() == 0 || gifImage.getGifHeight() == 0){
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											ti.setVisibility(View.VISIBLE);
											imageLoader.displayImage(url, ti, imageOptions,
													null);
										}
									});
								}
							} catch (Exception e) {
								// Any download or decode failure takes the same still-image
								// fallback.
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										ti.setVisibility(View.VISIBLE);
										imageLoader.displayImage(url, ti, imageOptions,
												null);
									}
								});
							}
					}
				}).start();
			}else{
				ti.setVisibility(View.VISIBLE);
				gifImage.setVisibility(View.GONE);
				imageLoader.displayImage(url, ti, imageOptions,
						null);
			}
			// The view is both added to the container and returned as the page key.
			container.addView(view);
			return view;
		}

	}

	@Override
	public void leftPager() {
		// Each left edge event lowers the counter, stopping at 0.
		if (pageIndex > 0) {
			pageIndex--;
		}
	}

	@Override
	public void rightPager() {
		// Example with 3 pictures and pageIndex 1: three calls raise it to 2, 3 and 4. The third
		// exceeds 3, so a toast marks the last picture, pageIndex returns to 1 and commentPageNum
		// moves on by one before loadNextPage.
		int count = 0;
		// With no pictures, count stays 0 and pageIndex is left as it is.
		if(picUrls.size() > 0 && !picUrls.isEmpty()){
			count = pageIndex + 1;
			pageIndex = count;
		}
		LogUtils.debug("count", ""+count);
		LogUtils.debug("picurls", ""+picUrls.size());
		// Past the last loaded picture, the counter resets to 1 and the next comment page is
		// fetched; the pictures stay shown until parsePictures replaces them with that page's.
		if (pageIndex > picUrls.size()) {
			ToastUtils.showToast(getApplicationContext(), "最后一张图片");
			pageIndex = 1;
			commentPageNum++;
			loadNextPage();
		}
	}

}
