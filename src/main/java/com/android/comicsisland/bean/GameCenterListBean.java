package com.android.comicsisland.bean;

import com.lidroid.xutils.http.HttpHandler;

/**
 * A game of the game centre (the "info" of comic/gamedetail) and, once its apk is being downloaded, the download
 * task of the game download manager: where the apk goes, how far it has come and its state.
 */
public class GameCenterListBean {
	public String id;
	public String name;
	public String imageurl;
	public String promotionimage;
	public String size;
	public String description;
	public String packagename;
	public DownloadUrls downloadurls;
	public String fileSavePath;
	private transient long progress;
	private transient long fileLength;
	private transient HttpHandler.State state;

	public static class DownloadUrls {
		public String android;

		public String getAndroid() {
			return android;
		}
	}

	public String getId() {
		return id;
	}

	public String getPackagename() {
		return packagename;
	}

	public String getImageurl() {
		return imageurl;
	}

	public DownloadUrls getDownloadurls() {
		return downloadurls;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public HttpHandler.State getState() {
		return state;
	}

	public void setState(HttpHandler.State state) {
		this.state = state;
	}
}
