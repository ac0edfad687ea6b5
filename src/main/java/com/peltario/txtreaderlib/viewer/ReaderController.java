package com.peltario.txtreaderlib.viewer;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.peltario.txtreaderlib.book.ReaderFileUtil;
import com.peltario.txtreaderlib.book.core.model.BookInfo;
import com.peltario.txtreaderlib.book.core.model.ChapterInfo;
import com.peltario.txtreaderlib.book.core.model.ReaderListener;
import com.peltario.txtreaderlib.book.core.page.ReaderPage;
import com.peltario.txtreaderlib.util.ChapterPayChecker;
import com.peltario.txtreaderlib.util.ReaderSettings;
import com.peltario.txtreaderlib.viewer.bookmark.Bookmark;
import com.peltario.txtreaderlib.viewer.manager.ReaderConfig;
import com.peltario.txtreaderlib.viewer.presenter.ViewerPresenter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Opens chapters for the reader view and turns its pages. A chapter's text comes from its cache
 * file when it was bought and kept, else from the app when it is free; a chapter that is neither
 * goes back to the app to be bought.
 */
public class ReaderController {

    public ViewerPresenter presenter = new ViewerPresenter();

    private final ReaderView view;
    private final Handler main = new Handler(Looper.getMainLooper());

    public ReaderController(ReaderView view) {
        this.view = view;
    }

    public boolean isReady(String path) {
        return presenter.getCurrentPage() != null;
    }

    /**
     * Opens the chapter whose index the url carries (see ReaderFileUtil), at the bookmark's
     * position when one is given. tip is the app's reason code for the refresh.
     */
    public void openChapter(final String url, final Bookmark bookmark, final int tip) {
        final ReaderListener listener = ReaderEngine.getReaderListener();
        final BookInfo book = listener == null ? null : listener.getBookInfo();
        final int index = ReaderFileUtil.getChapterIndex(url);
        final ChapterInfo chapter = book == null ? null : book.getChapter(index);
        if (chapter == null) {
            if (book != null && index >= 0) {
                listener.loadChapterRange(ReaderEngine.getUid(), book, index + 1, true, false, tip, false);
            }
            return;
        }
        new Thread() {
            @Override
            public void run() {
                final byte[] content = loadContent(listener, book, chapter, url);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (content != null) {
                            showChapter(book, chapter, content, bookmark);
                        } else if (!chapter.isFree()) {
                            listener.onChapterSelected(chapter, ReaderSettings.isAutoBuyEnabled(view.getContext()));
                        }
                    }
                });
            }
        }.start();
    }

    private byte[] loadContent(ReaderListener listener, BookInfo book, ChapterInfo chapter, String url) {
        String path = url.substring(0, url.lastIndexOf('#'));
        String uid = ReaderEngine.getUid();
        ChapterInfo kept = ChapterPayChecker.readChapter(new File(path), TextUtils.isEmpty(uid) ? "1234" : uid, chapter.index);
        if (kept != null && kept.content != null) {
            return kept.content;
        }
        if (!chapter.isFree()) {
            return null;
        }
        ReaderConfig config = ReaderEngine.getReaderConfig();
        if (chapter.fileUrl == null && config != null) {
            chapter.fileUrl = config.getChapterUrl(book.bookId, chapter);
        }
        return listener.loadChapterContent(chapter, chapter.fileUrl);
    }

    private void showChapter(BookInfo book, ChapterInfo chapter, byte[] content, Bookmark bookmark) {
        String text;
        try {
            text = new String(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            text = new String(content);
        }
        boolean lastChapter = chapter.index + 1 >= book.getChapterCount();
        List<ReaderPage> pages = view.getKJViewer().paginate(book, chapter, text, view.getPageWidth(), view.getPageHeight(), lastChapter);
        int pageIndex = 0;
        if (bookmark != null) {
            while (pageIndex + 1 < pages.size() && pages.get(pageIndex + 1).getStartOffset() <= bookmark.position) {
                pageIndex++;
            }
        }
        presenter.setChapter(chapter, pages, pageIndex);
        view.invalidate();
    }

    /** Turns to the next page, opening the next chapter after the last page. */
    public void nextPage() {
        if (presenter.nextPage()) {
            view.invalidate();
        } else if (presenter.getCurrentChapter() != null) {
            openNeighbour(presenter.getChapterIndex() + 1);
        }
    }

    /** Turns to the previous page, opening the previous chapter before the first page. */
    public void previousPage() {
        if (presenter.previousPage()) {
            view.invalidate();
        } else if (presenter.getChapterIndex() > 0) {
            openNeighbour(presenter.getChapterIndex() - 1);
        }
    }

    private void openNeighbour(int index) {
        ReaderListener listener = ReaderEngine.getReaderListener();
        BookInfo book = listener == null ? null : listener.getBookInfo();
        if (book == null || index >= book.getChapterCount()) {
            return;
        }
        String path = ReaderEngine.getFileManager().getChapterPath(ReaderEngine.getUid(), ReaderEngine.getBookName(), index + 1);
        openChapter(ReaderFileUtil.appendChapterIndex(path, String.valueOf(index)), null, 0);
    }
}
