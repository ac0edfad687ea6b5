/*
 * Routes the opening of a book to the portrait or landscape reader, then closes itself. It
 * defaults the orientation preference to portrait, records the book id as the current tab, and
 * sends action type 12 to the download service. The book's parts come from the intent, the local
 * download file or a network request, and go into the shared AppState lists that the reader uses.
 * When the parts must be fetched, onRequestError starts the reader instead of onCreate.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.comicsisland.tools.PrefsUtil;
import com.android.comicsisland.helper.AppState;
import com.android.comicsisland.utils.CommonUtils;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

public class ComicViewActivity extends BaseActivity{

	// 屏幕旋转的方向
	public String orientation;
	private Intent readIntent;
	// Set once the part list is asked of the network; the reader then starts when it arrives.
	private boolean partsRequested;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全屏显示
		getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// A missing or empty orientation is stored as portrait, so the read below never yields an
		// empty value.
		if (getPreferenceString("orientation", "") == ""
				|| "".equals(getPreferenceString(
						"orientation", ""))
				|| getPreferenceString("orientation", "") == null) {
			putPreferenceString("orientation",
					"portrait");
		}
		orientation = getPreferenceString("orientation", "");
		readIntent = getIntent();
		Bundle info = readIntent.getBundleExtra("readinfo");
		// Callers must pass a readinfo bundle, since info is used without a null check.
		String bookid = info.getString("bookid");
		TabSelectActivity.currentTab = bookid;
		Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
		intent.putExtra("type", 12);
		// setPackage makes the service intent explicit to this app, which newer Android releases
		// require for startService.
		intent.setPackage(getPackageName());
		startService(intent);
		ArrayList list = info.getParcelableArrayList("allpart");
		if (list != null && !list.isEmpty()) {
			AppState.bookParts.clear();
			// All four AppState fields end up pointing at the same list, so the reversal below,
			// and any later change, shows through every one of them. The clear acts on the list
			// they held before.
			AppState.bookParts = AppState.chapterList = AppState.partInfoList = AppState.partList = list;
			// 判断是否倒序
			boolean asd = getPreferenceBoolean("isDasc", false);
			// With the descending flag set, parts 1, 2, 3 become 3, 2, 1, reversed in place.
			if (asd) {
				Collections.reverse(AppState.bookParts);
			}
		} else {
			// With no part list, parts come from the local file or the network. With no bookid
			// either, or no network to fetch them, this activity finishes without starting a reader;
			// parts fetched from the network start the reader when they arrive.
			if (!CommonUtils.isEmpty(bookid)) {
				loadBookParts(bookid);
			}else{
				finish();
			}
			if (isFinishing() || partsRequested) {
				return;
			}
		}
		// Any orientation value other than portrait or landscape starts no reader and leaves this
		// activity open.
		if (orientation == "portrait" || ("portrait").equals(orientation)) {
			Intent l_intent = new Intent();
			l_intent.putExtra("readinfo", info);
			l_intent.putExtra("bookinfo", readIntent.getBundleExtra("bookinfo"));
			l_intent.setClass(this, ComicPortraitViewActivity.class);
			startActivity(l_intent);
			finish();
		} else {
			if (orientation == "landscape" || ("landscape").equals(orientation)) {
				Intent l_intent = new Intent();
				l_intent.putExtra("readinfo", info);
				l_intent.putExtra("bookinfo", readIntent.getBundleExtra("bookinfo"));
				l_intent.setClass(this, ComicLandscapeViewActivity.class);
				startActivity(l_intent);
				finish();
			}
		}
	}

	// 加载章节列表：本地下载文件存在则读取，否则从网络获取
	private void loadBookParts(String bookid) {
		String currentPath;
		String currentPathDown = PrefsUtil.getString(this, "DownloadPath","path","");
		// For a download path /sdcard/comics and bookid 42 this gives /sdcard/comics/42/42.txt.
		currentPath = currentPathDown + "/"+bookid+"/"+bookid+".txt";
		File file = new File(currentPath);
		if (file.exists()) {
			String html = CommonUtils.readFile(currentPath);
			String json = CommonUtils.getJsonValue(html, "info");
			String bookPartList = CommonUtils.getJsonValue(json, "bookPartList");
			// Six or more characters are needed, so an empty array "[]" is skipped. In that case,
			// as with an empty parse, AppState is left as it was and onCreate goes on to the
			// reader.
			if (bookPartList != null && bookPartList.length() > 5) {
				Type listType = new PartInfoListToken(this).getType();
				Gson gson = new Gson();
				ArrayList parts = gson.fromJson(
						bookPartList, listType);
				ArrayList partsReverse = gson.fromJson(
						bookPartList, listType);
				if (partsReverse != null && partsReverse.size() > 0) {
					AppState.bookParts.clear();
					// The second parsed list, in file order, becomes the one shared list behind
					// all four AppState fields.
					AppState.bookParts = AppState.chapterList = AppState.partInfoList = AppState.partList = partsReverse;
				}
			}
		}else{
			if (CommonUtils.isNetworkAvailable(this) && bookid != null && !"".equals(bookid)) {
				params.clear();
				putParam("bookid", bookid);
				// Request code -1 marks this part-list fetch; the callback below handles it, and a failed
				// fetch shows the network-error toast.
				getRequest("http://api.comicserver.example/comic/downloadcomicsview_v3", false, this, -1);
				partsRequested = true;
			}else{
				// Without network the activity closes with the network error toast, so onCreate
				// returns before any reader starts.
				Toast.makeText(this, getResources().getString(R.string.detail_net_error), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Receives the reply to the -1 request. A "200" code with a bookPartList of six or more
	 * characters installs the parts when the list is non-empty, then opens a reader with all of
	 * the original intent's extras. Any other result shows the load failure toast and closes.
	 */
	@Override
	protected void onRequestError(String result, int method) {
		super.onRequestError(result, method);
		if (result == null) {
			showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
		}
		String code = CommonUtils.getJsonValue(result, "code");
		if ("200".equals(code)) {
			String json = CommonUtils.getJsonValue(result, "info");
			String bookPartList = CommonUtils.getJsonValue(json, "bookPartList");
			if (bookPartList != null) {
				if (bookPartList.length() > 5) {
					Type listType = new PartInfoListTokenAlt(this).getType();
					Gson gson = new Gson();
					ArrayList parts = gson.fromJson(
							bookPartList, listType);
					if (parts != null && parts.size() > 0) {
						AppState.bookParts.clear();
						AppState.bookParts = AppState.chapterList = AppState.partInfoList = AppState.partList = parts;
					}
					// The reader onCreate left for the parts, unless the user has left meanwhile.
					if (!isFinishing()) {
						Intent l_intent = new Intent().putExtras(readIntent);
						// Only landscape picks the landscape reader; every other value, including
						// portrait, gives the portrait one.
						l_intent.setClass(this, "landscape".equals(orientation) ? ComicLandscapeViewActivity.class : ComicPortraitViewActivity.class);
						startActivity(l_intent);
						finish();
					}
				} else {
					Toast.makeText(this, getResources().getString(R.string.imageLoadFail), Toast.LENGTH_SHORT).show();
					finish();
				}
			} else {
				Toast.makeText(this, getResources().getString(R.string.imageLoadFail), Toast.LENGTH_SHORT).show();
				finish();
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.imageLoadFail), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

}
