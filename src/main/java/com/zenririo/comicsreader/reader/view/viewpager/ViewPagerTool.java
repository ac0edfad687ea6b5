/*
 * Runs the paged reader on a ComicViewPager whose adapter rebuilds every page on each change, so
 * the shared pages list, habit and scale type can change freely. Positions in the whole list are
 * in reading order; toItem converts them to pager items and back, reversing them under the
 * left-hand habit, and every read or write of the pager's current item goes through it.
 * startReader may be called again: it reuses the pager and adapter, reads the habit again from the
 * manager's Setting and replaces the pages. Page changes are reported from onPageSelected, and an
 * edge drag that never settles asks the listener for the neighbouring chapter.
 */
package com.zenririo.comicsreader.reader.view.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.zenririo.comicsreader.bean.PagerBean;
import com.zenririo.comicsreader.config.fresco.AutoTryLoadingImage;
import com.zenririo.comicsreader.listener.SingleTapListener;
import com.zenririo.comicsreader.manager.ComicsReaderManager;
import com.zenririo.comicsreader.reader.setting.ChapterMode;
import com.zenririo.comicsreader.reader.setting.Habit;
import com.zenririo.comicsreader.reader.setting.PagerMode;
import com.zenririo.comicsreader.reader.setting.ReaderMode;
import com.zenririo.comicsreader.reader.setting.ScaleType;
import com.zenririo.comicsreader.reader.view.ComicsReaderView;
import com.zenririo.comicsreader.reader.view.PagerListTool;
import com.zenririo.comicsreader.reader.view.zoomable.ZoomableDraweeView;

import java.util.List;

/**
 * The paged reader: one zoomable page a screen. With the left-hand habit the pages run from right
 * to left (the list is shown reversed). It tells the reader listener when the page changes, and
 * asks for the next or previous chapter when the user pages past the last or first page.
 */
public class ViewPagerTool extends PagerListTool {

    private ComicViewPager viewPager;
    private ImagePagerAdapter adapter;
    /**
     * Right-hand (no reversal) until startReader reads the setting; changeHabit also updates it.
     */
    private Habit habit = Habit.RIGHT_HABIT;
    /**
     * Read by instantiateItem when each page is built; changeScaleType rebuilds the pages to apply
     * it.
     */
    private ScaleType scaleType = ScaleType.FIT_WIDTH;
    /**
     * Set when a drag starts and cleared if the pager begins settling; it is still set at idle
     * only when no settling phase came between drag and idle.
     */
    private boolean draggedAtEdge;

    public ViewPagerTool(Context context, ComicsReaderView readerView) {
        super(context, readerView);
    }

    public void startReader(List<PagerBean> pagerList, int pagerIndex, SingleTapListener singleTapListener) {
        // The pager is created only once, so later calls reuse it and do not add a second page
        // listener.
        if (viewPager == null) {
            viewPager = new ComicViewPager(context);
            adapter = new ImagePagerAdapter();
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(new PageListener());
        }
        ComicsReaderManager manager = ComicsReaderManager.getInstance(context);
        // The habit must be read before setPagerList and setCurrentPager, because toItem depends
        // on it.
        if (manager.getSetting() != null && manager.getSetting().getHabit() != null) {
            habit = manager.getSetting().getHabit();
        }
        viewPager.setSingleTapListener(singleTapListener);
        // Added only when it has no parent, so a repeated start does not add the pager twice.
        if (viewPager.getParent() == null) {
            readerView.addView(viewPager, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        setPagerList(pagerList);
        setCurrentPager(pagerIndex);
    }

    @Override
    protected void pagersChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void addPagersForEnd(List<PagerBean> pagerList, boolean isScrolToPosStart) {
        if (pagerList == null || pagerList.isEmpty()) {
            return;
        }
        // The position is read before the change because, under the left-hand habit, the pager's
        // item maps to a different page once the list grows: with 10 pages item 9 is index 0, and
        // after adding 5 it is index 5.
        int current = getCurrentPagerIndex();
        int start = pagers.size();
        pagers.addAll(pagerList);
        adapter.notifyDataSetChanged();
        // Either jumps to the first new page or shows the same page again, e.g. index 3 of 10
        // stays 3 after 5 are appended.
        setCurrentPager(isScrolToPosStart ? start : current);
    }

    public void addPagersForStart(List<PagerBean> pagerList, boolean isScrolToPosStart) {
        if (pagerList == null || pagerList.isEmpty()) {
            return;
        }
        int current = getCurrentPagerIndex();
        pagers.addAll(0, pagerList);
        adapter.notifyDataSetChanged();
        // The page being read moves down by the new count, e.g. index 4 with 6 new pages becomes
        // 10.
        setCurrentPager(isScrolToPosStart ? 0 : current + pagerList.size());
    }

    /** Shows a position of the whole list (in reading order). */
    public void setCurrentPager(int currentIndex) {
        if (viewPager != null && !pagers.isEmpty()) {
            // Takes a reading-order position, clamps it and moves the pager without animation. If
            // the pager calls onPageSelected during setCurrentItem, it still sees the previous
            // index when it picks the direction.
            int index = Math.max(0, Math.min(pagers.size() - 1, currentIndex));
            viewPager.setCurrentItem(toItem(index), false);
            this.currentIndex = index;
        }
    }

    public void reloadImage(String chapterId, String pagerId, int pagerIndex, String url) {
        // Stores the new url and rebuilds every page, because POSITION_NONE makes the pager
        // recreate its items and instantiateItem starts a fresh load.
        int index = indexOf(chapterId, pagerIndex);
        if (index >= 0) {
            pagers.get(index).imgurl = url;
            adapter.notifyDataSetChanged();
        }
    }

    public Object getItemView(String chapterId, int pagerIndex) {
        int index = indexOf(chapterId, pagerIndex);
        // Finds the page root by the PagerBean tag set in instantiateItem; null when that page is
        // not currently built.
        return index < 0 || viewPager == null ? null : viewPager.findViewWithTag(pagers.get(index));
    }

    /** Turns one page forward (next) or back (previous), in reading order. */
    public void changePager(int navigation, ReaderMode currentMode, Habit currentHabit) {
        if (viewPager != null) {
            // Steps one position in reading order, so under the left-hand habit NEXT moves the
            // pager item down by one. setCurrentPager clamps at the ends, so stepping past them
            // stays put and asks for no chapter.
            setCurrentPager(getCurrentPagerIndex() + (navigation == ComicsReaderView.NEXT_PAGER ? 1 : -1));
        }
    }

    public void changeScaleType(ScaleType mScaleType) {
        // Pages take the scale type when they are built, so all of them are rebuilt to apply it.
        scaleType = mScaleType;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void changeHabit(Habit mHabit) {
        // The position is captured in the old mapping before the habit flips, and the same page is
        // then shown in the new mapping: with 10 pages, item 2 under the right habit is index 2,
        // which becomes item 7 under the left habit.
        int current = getCurrentPagerIndex();
        habit = mHabit;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            setCurrentPager(current);
        }
    }

    public View getReaderView() {
        return viewPager;
    }

    public int getCurrentPagerIndex() {
        // Returns -1 before startReader or when there are no pages.
        return viewPager == null || pagers.isEmpty() ? -1 : toItem(viewPager.getCurrentItem());
    }

    /** Pager items and list positions map onto each other (reversed with the left-hand habit). */
    private int toItem(int index) {
        // Applying it twice gives back the input, so it converts both ways: with 10 pages under
        // the left-hand habit, index 2 and item 7 map to each other.
        return habit == Habit.LEFT_HABIT ? pagers.size() - 1 - index : index;
    }

    private class PageListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // position is a pager item, so it is converted to reading order first.
            int index = toItem(position);
            if (index < 0 || index >= pagers.size()) {
                return;
            }
            // Because the test is >=, reselecting the current page counts as NEXT_PAGER.
            PagerMode mode = index >= currentIndex ? PagerMode.NEXT_PAGER : PagerMode.PREV_PAGER;
            currentIndex = index;
            reportPager(mode, pagers.get(index));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // A drag that ends where it started, on the first or last page, asks for the
            // neighbouring chapter.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                draggedAtEdge = true;
            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                draggedAtEdge = false;
            } else if (state == ViewPager.SCROLL_STATE_IDLE && draggedAtEdge && !pagers.isEmpty() && listener() != null) {
                draggedAtEdge = false;
                // A reading-order index, so the last position means the end of the loaded pages
                // under either habit; a page in the middle asks for nothing.
                int index = getCurrentPagerIndex();
                // A single page is both last and first, and then the next chapter is asked for.
                if (index == pagers.size() - 1) {
                    reportChapter(ChapterMode.NEXT_CHAPTER, pagers.get(index));
                } else if (index == 0) {
                    reportChapter(ChapterMode.PREV_CHAPTER, pagers.get(0));
                }
            }
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pagers.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes each notifyDataSetChanged destroy and recreate every built page,
            // and that is how new urls, habit and scale type take effect.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pager item is mapped to reading order, so under the left-hand habit item 0 shows
            // the last page. The tag lets getItemView find this page later.
            PagerBean bean = pagers.get(toItem(position));
            FrameLayout page = new FrameLayout(context);
            page.setTag(bean);
            ZoomableDraweeView image = new ZoomableDraweeView(context);
            GenericDraweeHierarchy hierarchy = image.getHierarchy();
            // Without a hierarchy the scale type is skipped and the view keeps its default.
            if (hierarchy != null) {
                hierarchy.setActualImageScaleType(scaleType == ScaleType.FIT_WIDTH
                        ? ScalingUtils.ScaleType.FIT_START : ScalingUtils.ScaleType.FIT_CENTER);
            }
            page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            RelativeLayout loadingView = new RelativeLayout(context);
            RelativeLayout.LayoutParams center = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            center.addRule(RelativeLayout.CENTER_IN_PARENT);
            loadingView.addView(new ProgressBar(context), center);
            page.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            RelativeLayout failView = new RelativeLayout(context);
            failView.setVisibility(View.GONE);
            page.addView(failView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The page is attached before the load starts, and it is returned as the key object
            // that isViewFromObject compares by identity.
            container.addView(page);
            new AutoTryLoadingImage(context, bean, loadingView, failView).loadingImage(image);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key object is the page view itself, so it can be removed directly.
            container.removeView((View) object);
        }
    }
}
