package com.android.comicsisland.loader;

import android.content.Context;

import com.android.comicsisland.utils.CommonUtils;

import java.io.File;

/**
 * Fetches a book's detail json by its bookstore id, and keeps a copy on disk for reading offline.
 * Both calls block, so they run off the main thread.
 */
public class BookDetailLoader {
	private static final String DETAIL_URL = "http://api.example/comic/bookdetail?bookid=";

	public static String loadDetail(Context context, String bookId) {
		return CommonUtils.httpGet(DETAIL_URL + bookId);
	}

	public static String loadBookDetail(Context context, String bookId) {
		return loadDetail(context, bookId);
	}

	public static void saveDetail(Context context, String bookId, String detailJson) {
		if (detailJson == null || detailJson.length() == 0) {
			return;
		}
		CommonUtils.saveFile(new File(context.getFilesDir(), "bookdetail").getPath(), bookId, detailJson);
	}
}
