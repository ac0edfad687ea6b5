/*
 * Launched with "from" and "index" extras, this activity picks the share text and image in
 * onCreate and passes them to share(). share() sets them on a Umeng social service and posts to
 * one platform chosen by index: 0 Sina, 1 Tencent, 2 Renren. The post callback shows a toast and
 * closes the activity. Any other index posts nothing.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

/**
 * 友盟分享activvity
 *
 */
public class UmengShareActivity extends BaseActivity{
		/**
		 * Created fresh in each share() call. The content, media and config set there all go to
		 * this same instance before postShare uses it.
		 */
		private UMSocialService mController;
		//当前分享的平台
    	private int index = -1;
    	//从哪个页面分享
    	private String from;
    	@Override
    	public void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    		Intent intent = getIntent();
    		from = intent.getStringExtra("from");
    		// Defaults to -1 when the extra is absent. That value matches no case in share(), so
    		// no post is made.
    		index = intent.getIntExtra("index", -1);
    		//应用推荐分享
    		if(from == "MoreActivity" || from.equals("MoreActivity")){
    			// Passing null for both arguments makes share() fall back to the string resource
    			// text and the bundled app icon.
    			share(null,null);//使用本地的图片和分享的内容
    		}else if(from == "ComicLandscapeViewActivity" || from.equals("ComicLandscapeViewActivity") || from == "ComicPortraitViewActivity" || from.equals("ComicPortraitViewActivity") || from == "BookDetailActivity" || from.equals("BookDetailActivity")){
    			// A non-empty stored URL switches share() into cover-image mode. Empty values fall
    			// back to the same defaults as the MoreActivity path.
    			String url = getLocalString("sharerenrenpicurl", "");
    			String sharecontent = getLocalString("sharecontent", "");
    			share(sharecontent,url);
    		}
    	}
    	/**
    	 * Sets the text first, then the image, and only then posts. This order matters because
    	 * postShare sends whatever content and media the controller holds at that moment.
    	 */
    	public void share(String sharecontent,String url){
    			mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL); 
    			// Null or empty text falls back to R.string.sharesoftcontent, so a post never goes
    			// out with blank content.
    			if(sharecontent != null && !"".equals(sharecontent)){
    				mController.setShareContent(sharecontent);
    			}else{
    				mController.setShareContent(getResources().getString(R.string.sharesoftcontent));
    			}
    			
    			//如果URL存在则代表要分享的是漫画封面
    			if(url != null && !"".equals(url)){
    				//新浪微博和人人使用本地保存的封面图片，其他平台直接使用URL地址
    				if(index == 0 || index == 2){
    					// For Sina (0) and Renren (2), the image is decoded from the local file
    					// path stored under "sharepicurl". The other platforms receive the remote
    					// url directly.
    					String sharepicurl = getLocalString("sharepicurl", "");
    					mController.setShareMedia(new UMImage(this, BitmapFactory.decodeFile(sharepicurl)));
    				}else{
    					mController.setShareMedia(new UMImage(this, url));
    				}
    			}else{
    				// With no URL, the app icon drawable is used as the image.
    				mController.setShareMedia(new UMImage(this, R.drawable.icon));
    			}
    			
    	
    			// The three cases differ only in the SHARE_MEDIA constant. Location sharing is
    			// turned off for each before posting.
    			switch(index){
    				case 0:
    					//设置该次分享，是否需要分享位置信息
    					mController.getConfig().setDefaultShareLocation(false);
    					mController.postShare(UmengShareActivity.this, SHARE_MEDIA.SINA,new SocializeListeners.SnsPostListener() {
    						@Override
    						public void onStart() {}
    						@Override
    						public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
    							// Code 200 means success and gets a long toast. Every other code
    							// gets a short toast containing the code. For -101 the toast also
    							// adds a "not authorized" message.
    							if (eCode == 200) {
    								Toast.makeText(UmengShareActivity.this, "分享成功.",Toast.LENGTH_LONG).show();
    								UmengShareActivity.this.finish();
    							} else {
    								String eMsg = "";
    								if (eCode == -101) {
    									eMsg = "没有授权";
    									UmengShareActivity.this.finish();
    								} 
    								Toast.makeText(UmengShareActivity.this, "分享失败[" + eCode + "] " +eMsg,Toast.LENGTH_SHORT).show();
    								UmengShareActivity.this.finish();
    							}
    						}
    					});
    					break;
    					case 1:
    						mController.getConfig().setDefaultShareLocation(false);
    						mController.postShare(UmengShareActivity.this, SHARE_MEDIA.TENCENT,new SocializeListeners.SnsPostListener() {
    							@Override
    							public void onStart() {}
    							@Override
    							public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
    								if (eCode == 200) {
    									Toast.makeText(UmengShareActivity.this, "分享成功.",Toast.LENGTH_LONG).show();
    									UmengShareActivity.this.finish();
    								} else {
    									String eMsg = "";
    									if (eCode == -101) {
    										eMsg = "没有授权";
    										UmengShareActivity.this.finish();
    									} 
    									Toast.makeText(UmengShareActivity.this, "分享失败[" + eCode + "] " +eMsg,Toast.LENGTH_SHORT).show();
    									UmengShareActivity.this.finish();
    								}
    							}
    						});
    						break;
    					case 2:
    							mController.getConfig().setDefaultShareLocation(false);
    							mController.postShare(UmengShareActivity.this, SHARE_MEDIA.RENREN,new SocializeListeners.SnsPostListener() {
    								@Override
    								public void onStart() {}
    								@Override
    								public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
    									if (eCode == 200) {
    										Toast.makeText(UmengShareActivity.this, "分享成功.",Toast.LENGTH_LONG).show();
    										UmengShareActivity.this.finish();
    									} else {
    										String eMsg = "";
    										if (eCode == -101) {
    											eMsg = "没有授权";
    											UmengShareActivity.this.finish();
    										} 
    										Toast.makeText(UmengShareActivity.this, "分享失败[" + eCode + "] " +eMsg,Toast.LENGTH_SHORT).show();
    										UmengShareActivity.this.finish();
    									}
    								}
    							});
    						break;
    			}
    			
    	}
}
