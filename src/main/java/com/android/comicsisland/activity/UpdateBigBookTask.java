/*
 * Background job that links each local book to its big-book grouping. For each BigBook_BookBean in
 * the list, it fetches the big-book detail and its source list over HTTP. For downloaded books it
 * also caches both responses as files. It then parses the responses through the activity and
 * copies the big-book id and name onto the rows whose MID matches a source's book_id, across six
 * tables. After the whole list it sets the updatabigbook flag, hides the progress dialog and opens
 * the main screen.
 */
package com.android.comicsisland.activity;

import android.content.ContentValues;

import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BigBook_BookBean;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.tools.PrefsUtil;
import com.android.comicsisland.utils.CommonUtils;

import java.util.List;

class UpdateBigBookTask implements Runnable {

	final UpdataBookActivity activity;
	/**
	 * Raw list whose elements are cast to BigBook_BookBean on each use, so any other element type
	 * throws ClassCastException.
	 */
	private final List list;

	 
	UpdateBigBookTask(UpdataBookActivity activity, List list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public void run() {
		// For each item, the two requests run one after the other before any parsing or database
		// work.
		for (int i = 0; i < list.size(); i++) {

			String bigbookUrl = "http://service.example/comic/comicsdetail_v2?bigbookid="
					+ ((BigBook_BookBean) list.get(i)).bigbook_id;
			String bookUrl = "http://service.example/comic/bigbooksource_v3?bigbookid="
					+ ((BigBook_BookBean) list.get(i)).bigbook_id;
			String bigbookString = CommonUtils
					.httpGet(bigbookUrl);
			String bookString = CommonUtils
					.httpGet(bookUrl);
			// 已下载的书籍同时把详情和来源数据写入本地文件
			if (activity.bookIds.contains(((BigBook_BookBean) list
					.get(i)).book_id)) {
				// Files go in a folder named after bigbook_id under the saved DownloadPath. For
				// example, path /sd/manhuadao and id 42 give /sd/manhuadao/42, holding 42s for the
				// detail and 42p for the sources. If no path is saved, the default "" gives /42.
				String filePath = PrefsUtil.getValue(
						activity, "DownloadPath",
						"path", "")
						+ "/"
						+ ((BigBook_BookBean) list.get(i))
								.bigbook_id;
				// Empty responses are not written, so any file already there is left as it was.
				if (!CommonUtils.isEmpty(bigbookString)) {
					CommonUtils.writeFile(filePath,
							((BigBook_BookBean) list.get(i)).bigbook_id
									+ "s", bigbookString);
				}
				if (!CommonUtils.isEmpty(bookString)) {
					CommonUtils.writeFile(filePath,
							((BigBook_BookBean) list.get(i)).bigbook_id
									+ "p", bookString);
				}
			}
			List bigBooks = activity.parseBigBooks(bigbookString);
			List books = activity
					.parseSources(bookString);
			// Rows change only when both responses parsed to at least one item, and only the first
			// big-book entry is used.
			if (bigBooks.size() > 0 && books.size() > 0) {
				// isFirst becomes true once a MY_COLLECTION update for an earlier source reports
				// success, and from then on FIRST is written as 0. Example: for sources A, B, C
				// where A is not collected, A gets FIRST 1 with no match, B gets FIRST 1 and
				// matches, and C gets FIRST 0.
				boolean isFirst = false;
				for (int j = 0; j < books.size(); j++) {
					String[] midArgs = new String[] { String
							.valueOf(((SourceBean) books.get(j)).book_id) };
					// codeValues is shared by MY_HISTORY, PAGE_INFO and COMIC_INFO, each matched
					// by the source's book_id as MID.
					ContentValues codeValues = new ContentValues();
					codeValues.put("BIGMID",
							((BigBookBean) bigBooks.get(0)).bigbook_id);
					codeValues.put("BIGMNAME",
							((BigBookBean) bigBooks.get(0)).bigbook_name);

					activity.bookDb.update("MY_HISTORY",
							codeValues, "MID = ?", midArgs);

					ContentValues bookMarkValues = new ContentValues();
					bookMarkValues.put("BIGMID",
							((BigBookBean) bigBooks.get(0)).bigbook_id);
					bookMarkValues.put("BIGMNAME",
							((BigBookBean) bigBooks.get(0)).bigbook_name);

					activity.bookDb.update("BOOK_MARK",
							bookMarkValues, "MID = ?", midArgs);

					ContentValues collectionValues = new ContentValues();
					collectionValues.put("BIGMID",
							((BigBookBean) bigBooks.get(0)).bigbook_id);
					collectionValues.put("BIGMNAME",
							((BigBookBean) bigBooks.get(0)).bigbook_name);
					// LASTSELECT is reset to 0 on every source's collection row.
					collectionValues.put("LASTSELECT", 0);
					if (isFirst) {
						collectionValues.put("FIRST", 0);
					} else {
						collectionValues.put("FIRST", 1);
					}
					isFirst = activity.bookDb
							.update("MY_COLLECTION",
									collectionValues,
									"MID = ?",
									midArgs) || isFirst;
					ContentValues bookInfoValues = new ContentValues();
					bookInfoValues.put("BIGMID",
							((BigBookBean) bigBooks.get(0)).bigbook_id);
					bookInfoValues.put("BIGMNAME",
							((BigBookBean) bigBooks.get(0)).bigbook_name);
					// BOOK_INFO is the only table that also receives the source's update message
					// as UPDATACNAME.
					bookInfoValues
							.put("UPDATACNAME",
									((SourceBean) books
											.get(j)).updatemessage);
					activity.bookDb.update("BOOK_INFO",
							bookInfoValues, "MID = ?", midArgs);
					activity.bookDb.update(
							"PAGE_INFO",
							codeValues,
							"MID = ?", midArgs);
					activity.bookDb.update(
							"COMIC_INFO",
							codeValues,
							"MID = ?", midArgs);
				}
			}

		}
		// Reached after every item, including those skipped for empty data, so one full pass sets
		// the flag and then hands control to the main screen.
		activity.putPreferenceBoolean("updatabigbook", true);
		activity.hideProgressDialog();
		activity.openMain();
	}
}
