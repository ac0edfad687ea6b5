package com.android.comicsisland.reader.data;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.comicsisland.bean.ChapterDiscussBean;
import com.zenririo.comicsreader.listener.IComicsReaderListener;
import com.zenririo.comicsreader.manager.ComicsReaderManager;
import com.zenririo.comicsreader.reader.setting.ChapterMode;
import com.zenririo.comicsreader.reader.setting.PagerMode;
import com.zenririo.comicsreader.reader.setting.PagerType;
import com.zenririo.comicsreader.reader.setting.Status;

/**
 * Hands the comics reader's events to the reading screen: a tap in the middle of the screen opens
 * the menu, taps on the left and right thirds page back and forward, reaching either end of the
 * loaded parts asks for the neighbouring part, and page changes and image loading are reported.
 * The extra view shown after a part is a line with its discussion count.
 */
public class ChapterViewBinder implements IComicsReaderListener {

    /** A view the reader keeps for a page, as getItemView may hand it back. */
    public static class Holder {
        public final View itemView;

        public Holder(View itemView) {
            this.itemView = itemView;
        }
    }

    private final Context context;
    private final ComicsReaderManager readerManager;
    private final ReaderEventListener listener;

    public ChapterViewBinder(Context context, ComicsReaderManager readerManager, ReaderEventListener listener) {
        this.context = context;
        this.readerManager = readerManager;
        this.listener = listener;
    }

    /** Shows a part's discussion count in the part-end view. */
    public static void bindDiscuss(View view, String partNumber, ChapterDiscussBean discuss, ReaderEventListener listener) {
        if (view == null || discuss == null) {
            return;
        }
        view.setTag(discuss);
        if (view instanceof TextView) {
            int count = discuss.discussList == null ? 0 : discuss.discussList.size();
            ((TextView) view).setText(String.valueOf(Math.max(count, discuss.totalCommitSize)));
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        if (e.getX() < width / 3f) {
            listener.onPreviousPage();
        } else if (e.getX() > width * 2 / 3f) {
            listener.onNextPage();
        } else {
            listener.onCenterClick();
        }
        return true;
    }

    @Override
    public Object onCreateExtraView(PagerType pagerType, ViewGroup rootView) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    @Override
    public void onChapterChanged(ChapterMode chapterMode, String newChapterId, int newChapterIndex) {
        if (chapterMode == ChapterMode.NEXT_CHAPTER) {
            listener.onLoadNextChapter(newChapterId, newChapterIndex);
        } else {
            listener.onLoadPrevChapter(newChapterId, newChapterIndex, true);
        }
    }

    @Override
    public void onPagerChanged(PagerMode pagerMode, String currentChapterId, String currentChapterName, int currentChapterIndex,
                               String currentPagerId, int currentPagerIndex, int totalPager) {
        listener.onPageChanged(currentChapterId, currentChapterName, currentChapterIndex, currentPagerId, currentPagerIndex, totalPager);
        listener.onPreload(PagerType.PAGER_IMAGE, null, currentChapterId, currentPagerIndex, totalPager);
    }

    @Override
    public void onBindingView(PagerType pagerType, Object extraView, String currentChapterId, int currentPagerIndex, int totalPager) {
        if (extraView instanceof View) {
            bindDiscuss((View) extraView, currentChapterId, listener.getChapterDiscuss(currentChapterId), listener);
        }
    }

    @Override
    public void onQualityChanged(String chapterId, String pagerId, int pagerIndex) {
        listener.onQualityClick(chapterId, pagerId, pagerIndex);
    }

    @Override
    public void onPagerLoadingStatus(Status status, String chapterId, String pagerId, int pagerIndex) {
        listener.onLoadingStatusChanged(status, chapterId, pagerId, pagerIndex);
    }
}
