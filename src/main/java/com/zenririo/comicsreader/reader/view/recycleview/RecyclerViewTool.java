/*
 * Builds a vertical LinearLayoutManager list inside a ZoomRecyclerView, adds it full-size to the
 * reader view, and keeps its adapter in step with the pages list inherited from PagerListTool.
 * startReader must run first, because it creates the list, layout manager and adapter that the
 * other methods use; it then fills the pages and scrolls to the start position. Chapters are
 * appended or prepended with range inserts, so rows already on screen survive, and currentIndex is
 * shifted to match. The scroll listener turns the first visible row into page-change reports, and
 * turns an idle list pinned at either end into chapter requests.
 */
package com.zenririo.comicsreader.reader.view.recycleview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenririo.comicsreader.bean.PagerBean;
import com.zenririo.comicsreader.config.fresco.AutoTryLoadingImage;
import com.zenririo.comicsreader.listener.SingleTapListener;
import com.zenririo.comicsreader.reader.setting.ChapterMode;
import com.zenririo.comicsreader.reader.setting.Habit;
import com.zenririo.comicsreader.reader.setting.PagerMode;
import com.zenririo.comicsreader.reader.setting.ReaderMode;
import com.zenririo.comicsreader.reader.view.ComicsReaderView;
import com.zenririo.comicsreader.reader.view.PagerListTool;

import java.util.List;

/**
 * The scrolling reader (portrait and landscape list modes): the pages of one or more chapters in a
 * zoomable vertical list. It tells the reader listener when the page on screen changes, and asks
 * for the next or previous chapter when the list is scrolled past its end or its start.
 */
public class RecyclerViewTool extends PagerListTool {

    private ZoomRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * addPagersForEnd, addPagersForStart and reloadImage use this adapter without a null check, so
     * they need startReader to have run first.
     */
    private PagerAdapter adapter;

    public RecyclerViewTool(Context context, ComicsReaderView readerView) {
        super(context, readerView);
    }

    /**
     * The order matters: the adapter is set before setPagerList so that its notify reaches the
     * list, and the layout manager exists before setCurrentPager, which does nothing without it.
     */
    public void startReader(List<PagerBean> pagerList, int pagerIndex, SingleTapListener singleTapListener) {
        recyclerView = new ZoomRecyclerView(context);
        recyclerView.setSingleTapListener(singleTapListener);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PagerAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new ScrollListener());
        readerView.addView(recyclerView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setPagerList(pagerList);
        // pagerIndex is a position in the whole list and is clamped, e.g. 12 with 10 pages scrolls
        // to row 9.
        setCurrentPager(pagerIndex);
    }

    @Override
    protected void pagersChanged() {
        // A full refresh, because setPagerList may replace every page; the null check covers calls
        // made before startReader.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void addPagersForEnd(List<PagerBean> pagerList, boolean isScrolToPosStart) {
        if (pagerList == null || pagerList.isEmpty()) {
            return;
        }
        // start is the first new row: with 20 pages and 15 added, rows 20 to 34 are inserted and,
        // if asked, row 20 is brought to the top. Existing rows keep their positions, so
        // currentIndex is left alone.
        int start = pagers.size();
        pagers.addAll(pagerList);
        adapter.notifyItemRangeInserted(start, pagerList.size());
        if (isScrolToPosStart) {
            layoutManager.scrollToPositionWithOffset(start, 0);
        }
    }

    public void addPagersForStart(List<PagerBean> pagerList, boolean isScrolToPosStart) {
        if (pagerList == null || pagerList.isEmpty()) {
            return;
        }
        pagers.addAll(0, pagerList);
        adapter.notifyItemRangeInserted(0, pagerList.size());
        // The page on screen stays on screen unless the new chapter is to be shown from its start.
        layoutManager.scrollToPositionWithOffset(isScrolToPosStart ? 0 : pagerList.size(), 0);
        // An unset index (-1) stays unset; otherwise it follows its page, e.g. 3 becomes 13 after
        // 10 new pages.
        if (currentIndex >= 0) {
            currentIndex += pagerList.size();
        }
    }

    /** Scrolls to a position of the whole list. */
    public void setCurrentPager(int currentIndex) {
        // Does nothing before startReader or when there are no pages; otherwise it clamps to
        // 0..size-1 and records the clamped value, so the next scroll report compares against it.
        if (layoutManager != null && !pagers.isEmpty()) {
            int position = Math.max(0, Math.min(pagers.size() - 1, currentIndex));
            layoutManager.scrollToPositionWithOffset(position, 0);
            this.currentIndex = position;
        }
    }

    public void reloadImage(String chapterId, String pagerId, int pagerIndex, String url) {
        // Finds the page by chapter id and page number, stores the new url and rebinds only that
        // row, and onBindViewHolder then runs the image load again.
        int position = indexOf(chapterId, pagerIndex);
        if (position >= 0) {
            pagers.get(position).imgurl = url;
            adapter.notifyItemChanged(position);
        }
    }

    public Object getItemView(String chapterId, int pagerIndex) {
        int position = indexOf(chapterId, pagerIndex);
        // Returns the row's root FrameLayout only while that row is bound; null when the page is
        // not in the list, the list is not built, or the row is not laid out.
        RecyclerView.ViewHolder holder = position < 0 || recyclerView == null ? null
                : recyclerView.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Scrolls most of a screen down (next) or up (previous). */
    public void changePager(int navigation, ReaderMode currentMode, Habit currentHabit) {
        if (recyclerView == null) {
            return;
        }
        // Any navigation other than NEXT_PAGER scrolls up. The distance is four fifths of the list
        // height, e.g. 1600 pixels gives 1280, and the scroll listener reports any page that is
        // passed.
        int distance = recyclerView.getHeight() * 4 / 5;
        recyclerView.smoothScrollBy(0, navigation == ComicsReaderView.NEXT_PAGER ? distance : -distance);
    }

    public View getReaderView() {
        return recyclerView;
    }

    public int getCurrentPagerIndex() {
        if (layoutManager == null) {
            return -1;
        }
        // Uses the first visible row, and falls back to the last recorded index when the layout
        // reports none (-1), for example before the first layout.
        int first = layoutManager.findFirstVisibleItemPosition();
        return first >= 0 ? first : currentIndex;
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
            // Reports only when the top visible row changes, so small scrolls inside one page stay
            // silent; a change from an unset index (-1) counts as NEXT_PAGER.
            int index = layoutManager.findFirstVisibleItemPosition();
            if (index < 0 || index >= pagers.size() || index == currentIndex) {
                return;
            }
            PagerMode mode = index > currentIndex ? PagerMode.NEXT_PAGER : PagerMode.PREV_PAGER;
            currentIndex = index;
            reportPager(mode, pagers.get(index));
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
            // Checks only once scrolling stops, so a fling asks once rather than on every frame,
            // and nothing is asked when there is no listener.
            if (newState != RecyclerView.SCROLL_STATE_IDLE || pagers.isEmpty() || listener() == null) {
                return;
            }
            // The bottom is checked before the top: a list that can scroll neither way asks for
            // the next chapter, passing the last page's chapter.
            if (!view.canScrollVertically(1)) {
                reportChapter(ChapterMode.NEXT_CHAPTER, pagers.get(pagers.size() - 1));
            } else if (!view.canScrollVertically(-1)) {
                reportChapter(ChapterMode.PREV_CHAPTER, pagers.get(0));
            }
        }
    }

    private class PagerAdapter extends RecyclerView.Adapter<PagerHolder> {

        @NonNull
        @Override
        public PagerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PagerHolder(context);
        }

        @Override
        public void onBindViewHolder(@NonNull PagerHolder holder, int position) {
            PagerBean bean = pagers.get(position);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Every row is sized to the full display, whatever the image, so one row fills one
            // screen and the first visible row is the page being read.
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(metrics.widthPixels, metrics.heightPixels));
            // Page numbers shown are one-based: pagerIndex 0 shows 1.
            holder.pageText.setText(String.valueOf(bean.pagerIndex + 1));
            // A new loader starts on each bind, including rebinds from reloadImage, and uses this
            // holder's overlays for progress and failure.
            new AutoTryLoadingImage(context, bean, holder.loadingView, holder.failView)
                    .loadingImage(holder.itemView, holder.image, metrics.widthPixels, metrics.heightPixels);
        }

        @Override
        public int getItemCount() {
            return pagers.size();
        }
    }

    /** One page: its image, with a loading overlay (page number and progress) and a failure overlay. */
    private static class PagerHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView image;
        final RelativeLayout loadingView;
        final RelativeLayout failView;
        final TextView pageText;

        PagerHolder(Context context) {
            // Views are built in code in z-order: the image at the bottom, then the loading
            // overlay, then the failure overlay, which starts hidden.
            super(new FrameLayout(context));
            FrameLayout root = (FrameLayout) itemView;
            image = new SimpleDraweeView(context);
            root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            loadingView = new RelativeLayout(context);
            pageText = new TextView(context);
            RelativeLayout.LayoutParams center = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            center.addRule(RelativeLayout.CENTER_IN_PARENT);
            loadingView.addView(pageText, center);
            // The progress bar gets no layout rule, so it sits at the overlay's top-left while the
            // page number is centred.
            loadingView.addView(new ProgressBar(context));
            root.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            failView = new RelativeLayout(context);
            failView.setVisibility(View.GONE);
            root.addView(failView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
