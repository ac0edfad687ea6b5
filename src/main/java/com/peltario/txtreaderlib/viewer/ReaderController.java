package com.peltario.txtreaderlib.viewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.icu.text.Transliterator;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.peltario.txtreaderlib.book.ReaderFileUtil;
import com.peltario.txtreaderlib.book.TocEntry;
import com.peltario.txtreaderlib.book.core.model.BookInfo;
import com.peltario.txtreaderlib.book.core.model.ChapterInfo;
import com.peltario.txtreaderlib.book.core.model.ReaderListener;
import com.peltario.txtreaderlib.book.core.page.ReaderPage;
import com.peltario.txtreaderlib.book.store.model.ChapterList;
import com.peltario.txtreaderlib.util.ChapterPayChecker;
import com.peltario.txtreaderlib.util.ReaderSettings;
import com.peltario.txtreaderlib.viewer.bookmark.Bookmark;
import com.peltario.txtreaderlib.viewer.data.ThemeItem;
import com.peltario.txtreaderlib.viewer.data.ThemeManager;
import com.peltario.txtreaderlib.viewer.geometry.PageRect;
import com.peltario.txtreaderlib.viewer.manager.ReaderConfig;
import com.peltario.txtreaderlib.viewer.presenter.ViewerPresenter;
import com.peltario.txtreaderlib.viewer.render.PageRenderer;
import com.peltario.txtreaderlib.viewer.render.Selection;
import com.peltario.txtreaderlib.viewer.request.ProgressRequest;
import com.peltario.txtreaderlib.viewer.source.PagedSource;
import com.peltario.txtreaderlib.viewer.style.ReaderStyle;
import com.peltario.txtreaderlib.viewer.support.PageAnimation;
import com.peltario.txtreaderlib.viewer.transition.PageTransition;
import com.peltario.txtreaderlib.viewer.util.BrightnessHelper;
import com.peltario.txtreaderlib.viewer.util.TextTool;
import com.peltario.txtreaderlib.widget.ThemePageGirdView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens chapters for the reader view and turns its pages. A chapter's text comes from its cache
 * file when it was bought and kept, else from the app when it is free; a chapter that is neither
 * goes back to the app to be bought. It also lays the pages out and draws them (PageViewer) with
 * the reader's settings, which the settings panels change through it. A view attached to it as
 * its callback (AndroidKJFileView) draws the pages through the renderers it adds.
 */
public class ReaderController extends PageViewer implements ViewerController {

    /** executeCommand: the auto-buy switch of the settings panel changed. */
    public static final int COMMAND_AUTO_BUY = 174;

    public ViewerPresenter presenter = new ViewerPresenter();
    public final ReaderSettings settings;
    /** The open chapter, as an attached view turns its pages. */
    public final Document document = new Document();
    /** Stand-in: the fuller engine's page snapshot for turn animations; never taken here. */
    public Bitmap snapshot;

    private final ReaderView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<PageRenderer> renderers = new ArrayList<PageRenderer>();
    private ReaderViewCallback viewCallback;
    private boolean nightMode;
    private String chapterUrl;
    private BookInfo book;
    private ChapterInfo chapter;
    private String text;

    public ReaderController(ReaderView view) {
        super((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, view.getResources().getDisplayMetrics()));
        this.view = view;
        settings = new ReaderSettings(view.getContext());
        style = new ReaderStyle(settings);
        String rootDir = ReaderEngine.getRootDir();
        themeManager = new ThemeManager(rootDir == null ? null : new File(rootDir, ".Theme"));
        nightMode = settings.isNightMode();
        applyFont();
        applyLook();
    }

    public boolean isReady(String path) {
        return presenter.getCurrentPage() != null;
    }

    /**
     * Opens the chapter whose index the url carries (see ReaderFileUtil), at the bookmark's
     * position when one is given. tip is the app's reason code for the refresh.
     */
    public void openChapter(final String url, final Bookmark bookmark, final int tip) {
        chapterUrl = url;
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
        if (settings.languageConfig.traditional == 1) {
            text = Transliterator.getInstance("Hans-Hant").transliterate(text);
        }
        this.book = book;
        this.chapter = chapter;
        this.text = text;
        ReaderEngine.setChapterId(chapter.vid);
        layOut(bookmark == null ? 0 : bookmark.position);
    }

    /** Lays the open chapter out in pages and shows the page holding position. */
    private void layOut(long position) {
        boolean lastChapter = chapter.index + 1 >= book.getChapterCount();
        List<ReaderPage> pages = paginate(book, chapter, text, view.getPageWidth(), view.getPageHeight(), lastChapter);
        int pageIndex = 0;
        while (pageIndex + 1 < pages.size() && pages.get(pageIndex + 1).getStartOffset() <= position) {
            pageIndex++;
        }
        presenter.setChapter(chapter, pages, pageIndex);
        refresh(false, null);
    }

    /**
     * Lays the open chapter out again with the current font and line gap, at the bookmark's
     * position, or else at the page being read.
     */
    public void refreshLayout(Bookmark bookmark) {
        settings.save();
        applyFont();
        if (text != null) {
            layOut(bookmark != null ? bookmark.position : presenter.getReadPosition());
        }
    }

    /**
     * Opens the chapter being read again (to take a changed language setting), at the bookmark, or
     * when keepPosition at the page being read.
     */
    public void reload(boolean keepPosition, Bookmark bookmark) {
        settings.save();
        if (chapterUrl != null) {
            Bookmark at = bookmark;
            if (at == null && keepPosition) {
                at = new Bookmark(chapterUrl, presenter.getReadPosition());
            }
            openChapter(chapterUrl, at, 0);
        }
    }

    private void applyFont() {
        setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, settings.textConfig.font.fontSize, view.getResources().getDisplayMetrics()));
        setLineGap(settings.textConfig.font.lineGap);
    }

    /** Takes the day theme or the night look, and the window brightness kept for it. */
    private void applyLook() {
        ThemeItem theme = nightMode ? ThemeItem.NIGHT : themeManager.find(settings.dayStyle.themeId);
        style.setTheme(theme, view.getResources());
        int brightness = (nightMode ? settings.nightStyle : settings.dayStyle).brightness;
        if (view.getContext() instanceof Activity) {
            BrightnessHelper.setWindowBrightness((Activity) view.getContext(),
                    brightness == ReaderSettings.NO_BRIGHTNESS ? -1f : brightness / 100f);
        }
        refresh(false, null);
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        applyLook();
    }

    /** Shows the page in the theme of the grid's cell at position (by day) and keeps it. */
    public void applyTheme(ThemePageGirdView grid, int position) {
        ThemeItem theme = (ThemeItem) grid.getDataModel().get(position).data;
        settings.dayStyle.themeId = theme.id;
        settings.save();
        if (nightMode) {
            view.setNightMode(false);
        } else {
            applyLook();
        }
    }

    /** Applies the settings panel's brightness or font size and keeps it. */
    public void applyProgress(ProgressRequest request) {
        if (request.type == ProgressRequest.TYPE_BRIGHTNESS) {
            (nightMode ? settings.nightStyle : settings.dayStyle).brightness = request.value;
            settings.save();
            applyLook();
        } else if (request.type == ProgressRequest.TYPE_FONT_SIZE) {
            settings.textConfig.font.fontSize = request.value;
            refreshLayout(null);
        }
    }

    /** Keeps the chosen page turn (one of KReaderSetThemeView's FLIP_MODE_ values). */
    public void setFlipMode(int flipMode) {
        settings.flipController.flipConfig.mode = flipMode;
        settings.save();
    }

    public void executeCommand(int command) {
        if (command == COMMAND_AUTO_BUY) {
            view.autoBuySwitched();
        }
    }

    /** The text tool in use: none, this reader has no text selection. */
    public TextTool getCurrentTool() {
        return null;
    }

    public void setMenuShowing(boolean menuShowing) {
        settings.setToolbarShown(menuShowing);
    }

    public boolean isMenuShown() {
        return settings.isToolbarShown();
    }

    public void hideMenu() {
        view.hideMenus();
    }

    public void showToolbar(boolean show) {
        if (show) {
            view.showMenu();
        } else {
            view.hideMenus();
        }
    }

    /** Turns to the next page, opening the next chapter after the last page. */
    public void nextPage() {
        if (presenter.nextPage()) {
            refresh(false, null);
        } else if (presenter.getCurrentChapter() != null) {
            openNeighbour(presenter.getChapterIndex() + 1);
        }
    }

    /** Turns to the previous page, opening the previous chapter before the first page. */
    public void previousPage() {
        if (presenter.previousPage()) {
            refresh(false, null);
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

    public boolean isOpened() {
        return presenter.getCurrentPage() != null;
    }

    /** The chapters come from the book store: source type 3 (SourceRegistry). */
    public int getSourceType() {
        return 3;
    }

    /** Redraws the reader view and the view attached as callback (dirtyRect: only that part of it). */
    public void refresh(boolean onlyContent, PageRect dirtyRect) {
        view.invalidate();
        if (viewCallback != null) {
            viewCallback.refresh(onlyContent, dirtyRect);
        }
    }

    public void updateView(View view, boolean force) {
        view.invalidate();
    }

    /** Draws the frame through each renderer added (DefaultPageRenderer: the current page). */
    public void render(DrawTarget target) {
        for (PageRenderer renderer : new ArrayList<PageRenderer>(renderers)) {
            renderer.render(target);
        }
    }

    @Override
    public void addRenderer(PageRenderer renderer) {
        renderers.add(renderer);
    }

    @Override
    public void removeRenderer(PageRenderer renderer) {
        renderers.remove(renderer);
    }

    @Override
    public void setViewCallback(ReaderViewCallback callback) {
        viewCallback = callback;
    }

    /** The view attached as callback. */
    public ReaderViewCallback getView() {
        return viewCallback;
    }

    /** While paused (the view hidden) no page is drawn. */
    public void setPaused(boolean paused) {
        setStopped(paused);
    }

    /** A tap's release: as on the reader view (the reader acts on the release only). */
    public void onTouchUp(int pointer, int x, int y) {
        view.tap(x);
    }

    public void onTouchDown(int pointer, int x, int y) {
    }

    public void onTouchMove(int pointer, int x, int y) {
    }

    // Stand-ins for the fuller engine AndroidKJFileView was written for: this reader has no clip
    // drawing, animated page turns, snapshots, multi-touch, hardware-key handling, reading lock,
    // hidden titles or EPUB/KOC documents; these let that view run.

    public void setClipRect(PageRect clipRect) {
    }

    public void drawAnimation(View view, Canvas canvas, PageAnimation animation) {
    }

    public void prepareTurn() {
    }

    public PageTransition getTransition(int key) {
        return null;
    }

    public Bitmap takeSnapshot(View view) {
        return null;
    }

    public PageAnimation createAnimation(Bitmap from, Bitmap to, PageTransition transition) {
        return null;
    }

    public void onMultiTouchMove(int pointer, int firstX, int firstY, int secondX, int secondY) {
    }

    public void onPointerDown(int pointer, int firstX, int firstY, int secondX, int secondY) {
    }

    public void onPointerUp(int pointer, int firstX, int firstY, int secondX, int secondY) {
    }

    public boolean handleKeyDown(int keyCode) {
        return false;
    }

    public boolean handleKeyUp(int keyCode) {
        return false;
    }

    public boolean isLocked() {
        return false;
    }

    public boolean isTitleHidden() {
        return false;
    }

    public boolean isFormat(String format) {
        return false;
    }

    /** The open chapter of the book: its pages turn through this controller. */
    public class Document implements PagedSource {

        public void turnForward() {
            nextPage();
        }

        public void turnBackward() {
            previousPage();
        }

        /** The open chapter's file path (with its index, see ReaderFileUtil). */
        public String getPath() {
            return chapterUrl;
        }

        @Override
        public ChapterList getChapterList() {
            return book;
        }

        @Override
        public int getChapterIndex() {
            return presenter.getChapterIndex();
        }

        /** Stand-in: no text selection here. */
        public void setSelection(Selection selection) {
        }

        /** Stand-ins: no EPUB/KOC tables of contents here. */
        public TocEntry getCurrentTocEntry() {
            return null;
        }

        public List<TocEntry> getNavPoints() {
            return null;
        }

        public List<TocEntry> getTocEntries() {
            return null;
        }
    }
}
