/*
 * Background job that fetches and caches source data for rack items: first each big-book id, then
 * each comic id, with one blocking HTTP GET per id. Replies go under the configured download path,
 * and the path is read again for each id. Empty replies are skipped without being saved.
 */
package com.android.comicsisland.activity;

import com.android.comicsisland.tools.PrefsUtil;
import com.android.comicsisland.utils.CommonUtils;

import java.util.List;

class BookRackDownloadTask implements Runnable {
  private final List bookIds;
  private final List comicIds;
  final BookRackActivity activity;

  BookRackDownloadTask(BookRackActivity activity, List bookIds, List comicIds) {
    this.bookIds = bookIds;
    this.comicIds = comicIds;
    this.activity = activity;
  }

  @Override
  public void run() {
    // This loop has no end test. While i is below the book count it handles book i; once i reaches
    // that count the comic loop runs and break ends the task. With 2 books and 3 comics the order
    // is book0, book1, comic0, comic1, comic2.
    for (int i = 0; ; i++) {
      String bigBook;
      if (i >= this.bookIds.size()) {
        for (int j = 0; j < this.comicIds.size(); j++) {
          String comic = CommonUtils.httpGet("http://comic-api.example/comic/downloadcomicsview_v3"
                  + "?bookid=" + (String) this.comicIds.get(j));
          String comicDownloadPath = PrefsUtil.getString(activity, "DownloadPath", "path", "");
          String comicDir = comicDownloadPath + "/" + (String) this.comicIds.get(j);
          if (CommonUtils.isEmpty(comic))
            continue;
          CommonUtils.saveToFile(comicDir, (String) this.comicIds.get(j), comic);
        }
        break;
      }
      bigBook = CommonUtils.httpGet("http://comic-api.example/comic/bigbooksource_v3"
              + "?bigbookid=" + (String) this.bookIds.get(i));
      String bookDownloadPath = PrefsUtil.getString(activity, "DownloadPath", "path", "");
      // Books are saved as <path>/<id>big/<id>p and comics as <path>/<id>/<id>.
      String bookDir = bookDownloadPath + "/" + (String) this.bookIds.get(i) + "big";
      if (CommonUtils.isEmpty(bigBook))
        continue;
      CommonUtils.saveToFile(bookDir, (String) this.bookIds.get(i) + "p", bigBook);
    }
  }
}
