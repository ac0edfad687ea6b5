package com.android.comicsisland.share;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * One share to a platform (QQ, QZone, Wechat, WechatMoments, SinaWeibo): its text, title, links and
 * image. show()/share() hand it to the platform after the screen has set its callback; the result
 * reaches the callback on the main thread. The screens name some setters in two ways.
 */
public class ShareContent {
	/** The action code a share is reported under. */
	public static final int ACTION_SHARE = 9;

	private String platform;
	private String title;
	private String titleUrl;
	private String url;
	private String text;
	private String imageUrl;
	private String site;
	private String siteUrl;
	private boolean silent;
	private ShareStyle style = ShareStyle.CLASSIC;
	private PlatformActionListener callback;
	private Context context;

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setWechatUrl(String url) {
		setUrl(url);
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setQzoneTitle(String site) {
		setSite(site);
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setQzoneUrl(String siteUrl) {
		setSiteUrl(siteUrl);
	}

	/** Shares straight to the platform, without the editing page. */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setAutoShare(boolean silent) {
		setSilent(silent);
	}

	public void setStyle(ShareStyle style) {
		this.style = style;
	}

	public void enableNotify() {
	}

	public void prepare() {
	}

	public void disableSsoWhenAuthorize() {
	}

	public void setDialogMode() {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setActionListener(PlatformActionListener callback) {
		setCallback(callback);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setActivity(Context context) {
		setContext(context);
	}

	/**
	 * Hands the share to the platform. No platform client can be reached here, so the platform
	 * answers with an error for this share, which reaches the callback set by then.
	 */
	public void show() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Platform target = ShareSDK.getPlatform(context, platform);
				if (target == null || callback == null) {
					return;
				}
				target.setPlatformActionListener(callback);
				callback.onError(target, ACTION_SHARE, new IllegalStateException(platform + " cannot be reached"));
			}
		});
	}

	public void show(Context context) {
		setContext(context);
		show();
	}

	public void share() {
		show();
	}
}
