/*
 * Hosts a full-screen comic reader that feeds pages to a shared reader view, either from a chapter
 * cache or from a list of picture URLs passed in the intent. onCreate builds the reader setting,
 * reads the extras, mounts the reader and loading views and then asks the cache for the chapter;
 * on success it starts the reader on the local list or the cached chapter, and on failure it falls
 * back to the local list. After that, the inner listener switches chapters by walking the cache's
 * table of contents and prefetches a neighbouring chapter as reading nears either end of a
 * chapter. The current pager id is shared state: it picks the start mode, is updated on every page
 * change and is returned as "replyid" on back.
 */
package com.android.comicsisland.activity.cartoon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.android.comicsisland.analytics.EventLogger;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.CartoonChapterBean;
import com.android.comicsisland.bean.CartoonChapterResult;
import com.android.comicsisland.entitys.ReadProgressEvent;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.FileTypeUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.view.ReaderLoadingView;
import com.zenririo.comicsreader.bean.ChapterBean;
import com.zenririo.comicsreader.bean.PagerBean;
import com.zenririo.comicsreader.listener.IComicsReaderListener;
import com.zenririo.comicsreader.manager.ComicsReaderManager;
import com.zenririo.comicsreader.reader.setting.ChapterMode;
import com.zenririo.comicsreader.reader.setting.Habit;
import com.zenririo.comicsreader.reader.setting.LoadingStatus;
import com.zenririo.comicsreader.reader.setting.PagerMode;
import com.zenririo.comicsreader.reader.setting.PagerType;
import com.zenririo.comicsreader.reader.setting.ReaderMode;
import com.zenririo.comicsreader.reader.setting.Setting;
import com.zenririo.comicsreader.reader.setting.Status;
import com.zenririo.comicsreader.reader.view.ComicsReaderView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CartoonReaderActivity extends AppCompatActivity {

    /**
     * Holds the reader view at index 0, then the loading view, and the menu while it is shown.
     */
    public RelativeLayout rootLayout;

    private MenuLayout menuLayout;
    /**
     * Assigned only in loadChapter, after the cache load has been requested; until then single
     * taps report false.
     */
    private ReaderTouchHandler touchHandler;

    /**
     * Work id passed to the cache and to every ReadProgressEvent.
     */
    private String blogId;
    /**
     * "-1" selects local-picture mode at start; later it holds whatever pager id the reader last
     * reported.
     */
    private String currentPagerId;
    /**
     * Cache key of the current chapter; buildChapterBean overwrites it with the part number of the
     * chapter it builds.
     */
    private String chapterPartNum;
    private int chapterIndex;
    /**
     * Start position from the "picindex" extra; in cached mode it counts only the pages that match
     * currentPagerId.
     */
    private int pagerIndex;

    private ReaderLoadingView loadingView;
    private List<String> headPicList;

    private ComicsReaderManager readerManager;
    private ComicsReaderView readerView;
    private Setting setting;

    /**
     * Set once the local chapter has been built, so scrolling above the first chapter does not
     * prepend the local pictures a second time.
     */
    private boolean usingLocalPagers = false;

    /**
     * Shows local pictures (the image files of the list, in order) in the cartoon reader, starting
     * at the given one (or the first).
     */
    public static void openPictures(Context context, List<File> files, File current) {
        ArrayList<String> pictures = new ArrayList<>();
        // index counts accepted images only, e.g. files [a.txt, b.jpg, c.png] with current c.png
        // give index 1; if current is not among the images it stays 0.
        int index = 0;
        for (File file : files) {
            if (file.isFile() && FileTypeUtils.isImageFile(file)) {
                if (file.equals(current)) {
                    index = pictures.size();
                }
                pictures.add("file://" + file.getAbsolutePath());
            }
        }
        Intent intent = new Intent(context, CartoonReaderActivity.class);
        // "-1" as blogindex makes loadChapter show these pictures instead of a cached chapter.
        intent.putExtra("blogindex", "-1");
        intent.putExtra("picindex", index);
        intent.putStringArrayListExtra("mainHeadPicList", pictures);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen flags are set before the content view is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.cartoon_activity_layout);
        // Order matters: loadChapter uses the extras read by readIntentExtras and the loading view
        // and menu created by initReader.
        initSetting();
        readIntentExtras();
        initReader();
        loadChapter();
    }

    private void loadChapter() {
        loadingView.showLoading();
        // The callback decides the start mode once the cache has answered.
        CartoonChapterCache.getInstance().load(this, blogId, chapterPartNum, new CartoonChapterCache.CartoonChapterCallback() {
            @Override
            public void onSuccess() {
                try {
                    loadingView.stopLoading();
                    indexOfToc(chapterPartNum);
                    // Local mode needs both the "-1" marker and at least one picture; otherwise
                    // the cached chapter for chapterPartNum is shown.
                    if("-1".equals(currentPagerId) && headPicList != null && headPicList.size() > 0){
                        loadLocalPagers(true);
                    }
                    else{
                        loadCachedChapter();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure() {
                // With no chapter data, the intent's picture list is shown instead.
                loadingView.stopLoading();
                loadLocalPagers(true);
            }
        });
        // These two lines run in the same call right after the load request, not inside the
        // callback.
        menuLayout.setRootView(rootLayout);
        touchHandler = new DefaultTouchHandler(this, menuLayout);
    }

    private void initReader() {
        try {
            menuLayout = new MenuLayout(this);
            readerManager = ComicsReaderManager.getInstance(this);
            readerView = readerManager.getComicsReaderView();
            rootLayout = (RelativeLayout) findViewById(R.id.rootView);

            // The manager hands out a shared reader view that may still be attached to an earlier
            // parent; Android rejects adding a view that already has a parent, so the manager is
            // released and a fresh view is fetched.
            if (readerView.getParent() != null)//阅读视图仍挂在别处时重新创建
            {
                readerManager.release();
                readerManager = ComicsReaderManager.getInstance(this);
                readerView = readerManager.getComicsReaderView();
            }
            // Index 0 keeps the reader beneath the loading view and the menu added later.
            rootLayout.addView(readerView, 0);

            loadingView = ReaderLoadingView.add(rootLayout);
            loadingView.init();
            menuLayout.setCartoonOnItemClickListener(new MenuLayout.CartoonItemClickListener() {
                @Override
                public void onBackClicked() {
                    onBackPressed();
                }
            });
        } catch (Exception e) {

        }
    }

    private void initSetting() {
        // Right-hand reading habit with a vertical scrolling list of pages.
        setting = new Setting.Builder().setHabit(Habit.RIGHT_HABIT).setReaderMode(ReaderMode.MODE_PORTRAIT_LIST).build();
    }

    private void readIntentExtras() {
        try {
            Intent intent = getIntent();
            blogId = intent.getStringExtra("blogid");
            currentPagerId = intent.getStringExtra("blogindex");
            chapterPartNum = intent.getStringExtra("blogpartnum");
            // Defaults to the first page when "picindex" is absent.
            pagerIndex = intent.getIntExtra("picindex", 0);
            headPicList = intent.getStringArrayListExtra("mainHeadPicList");
            if (!TextUtils.isEmpty(blogId)) {
                EventLogger.onEvent(this, "", "", blogId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Wraps every picture in one pseudo-chapter with index -1 and id "-1", numbering pages 0 to
     * n-1. With isSwitchNext true it starts the reader; with false it inserts the chapter before
     * the current one.
     */
    private void loadLocalPagers(boolean isSwitchNext) {
        try {
            usingLocalPagers = true;
            List<PagerBean> pagerList = new ArrayList<>();
            ChapterBean chapterBean = new ChapterBean();

            int n = 0;
            PagerBean pagerBean;
            for (String pic : headPicList) {
                pagerBean = new PagerBean();
                pagerBean.pagerIndex = n;
                pagerBean.chapterIndex = -1;
                pagerBean.pagerid = "-1";
                pagerBean.imgurl = pic;// 图片地址
                pagerList.add(pagerBean);
                n++;
            }

            chapterBean.chapterIndex = -1;
            // Only the first start honours pagerIndex; when prepended, the chapter opens at its
            // first page.
            chapterBean.currentPagerIndex = isSwitchNext ? pagerIndex : 0;
            chapterBean.pagerList = pagerList;
            chapterBean.chapterId = "-1";
            chapterBean.totalPager = pagerList.size();

            if (isSwitchNext) {
                //第一次进入阅读器
                readerManager.startReader(setting, chapterBean, new ComicsReaderListener(), pagerIndex);
                // Queues cache chapter "0" after the local pictures, loading it first if it is not
                // cached yet.
                switchChapter(0, ChapterMode.NEXT_CHAPTER);
            } else {
                //切换章节
                readerManager.changeChapter(chapterBean, ChapterMode.PREV_CHAPTER);
            }
        } catch (Exception e) {
            ToastUtils.show(this, "");
        }
    }

    /**
     * Builds the cached chapter for chapterPartNum and starts the reader on it, falling back to
     * the local pictures when the cache has no entry for that key.
     */
    private void loadCachedChapter() {
        try {
            String lastChapterid = currentPagerId;
            CartoonChapterResult cartoonChapterResult = (CartoonChapterResult) CartoonChapterCache.getInstance().getChapterMap().get(chapterPartNum);
            if (cartoonChapterResult == null) {
                loadLocalPagers(true);
            } else {
                ChapterBean chapterBean = new ChapterBean();
                List<CartoonChapterBean> cartoonChapterBeans = cartoonChapterResult.getInfo();
                List<PagerBean> pagerList = new ArrayList<>();

                // n is the page's position in the whole list; pageIndex counts only pages whose
                // blogindex and part number match the requested ones.
                int n = 0;
                int currentPagerIndex = 0;
                int pageIndex = 0;
                String currentChapterId = "-1";
                PagerBean pagerBean;
                for (CartoonChapterBean chapterBean1 : cartoonChapterBeans) {
                    pagerBean = new PagerBean();
                    pagerBean.height = chapterBean1.getHeight();
                    pagerBean.chapterIndex = NumberUtils.parseInt(chapterBean1.getBlogpartnum());
                    pagerBean.pagerIndex = n;
                    currentChapterId = chapterBean1.getBlogindex();
                    pagerBean.pagerid = chapterBean1.getBlogindex();                       // 网页ID
                    lastChapterid = chapterBean1.getBlogindex();
                    // Picks the pagerIndex-th matching page: for blogindex values [A, A, B, B, B],
                    // currentPagerId B and pagerIndex 1, the matches are at n = 2 and n = 3, so
                    // currentPagerIndex becomes 3. With no match it stays 0.
                    if (chapterBean1.getBlogindex().equals(currentPagerId) && chapterBean1.getBlogpartnum().equals(chapterPartNum)) {
                        if (pagerIndex == pageIndex) {
                            currentPagerIndex = n;
                        }
                        pageIndex++;
                    }
                    pagerBean.imgurl = chapterBean1.getBigpictureurl();// 图片地址
                    pagerBean.width = chapterBean1.getWidth();
                    pagerList.add(pagerBean);
                    n++;
                }

                chapterBean.chapterIndex = NumberUtils.parseInt(chapterPartNum);
                chapterBean.currentPagerIndex = currentPagerIndex;
                chapterBean.pagerList = pagerList;
                chapterBean.chapterId = currentChapterId;
                chapterBean.totalPager = pagerList.size();

                // Reports progress with the last entry's blogindex, or with currentPagerId when
                // the chapter has no entries.
                EventBus.getDefault().post(new ReadProgressEvent(blogId, lastChapterid));

                readerManager.startReader(setting, chapterBean, new ComicsReaderListener(), currentPagerIndex);
            }
        } catch (Exception e) {
            ToastUtils.show(this, "");
        }
    }

    /**
     * If the chapter for index is cached, it is built and handed to the reader in the given
     * direction. Otherwise the loading view is shown, the chapter is fetched, and on success this
     * method runs again so that it now takes the cached branch.
     */
    private void switchChapter(final int index, final ChapterMode mode) {
        if (CartoonChapterCache.getInstance().isChapterLoaded("" + index)) {
            ChapterBean bean = buildChapterBean(index);
            if (readerManager != null) {
                readerManager.changeChapter(bean, mode);
                return;
            }
        }
        loadingView.showLoading();
        CartoonChapterCache.getInstance().loadChapter("" + index, new CartoonChapterCache.CartoonChapterCallback() {
            @Override
            public void onSuccess() {
                loadingView.stopLoading();
                switchChapter(index, mode);
            }

            @Override
            public void onFailure() {
                loadingView.stopLoading();
                // The no-network toast is shown only when the device is offline.
                if (!CommonUtils.isNetworkAvailable(CartoonReaderActivity.this)) {
                    ToastUtils.show(CartoonReaderActivity.this, "没有网络，稍后重试");
                }
                if (CartoonChapterCache.getInstance().getToc().size() > 0) {
                    ToastUtils.show(CartoonReaderActivity.this, "");
                }
            }
        });
    }

    /**
     * Returns null when the chapter is not cached. As side effects it sets chapterIndex and
     * chapterPartNum and posts a ReadProgressEvent with the last entry's blogindex.
     */
    private ChapterBean buildChapterBean(int tocIndex) {
        ChapterBean bean = null;
        try {
            CartoonChapterResult cartoonChapterResult = (CartoonChapterResult) CartoonChapterCache.getInstance().getChapterMap().get("" + tocIndex);
            if (cartoonChapterResult == null) {
                return bean;
            }
            chapterIndex = tocIndex;
            bean = new ChapterBean();
            List<CartoonChapterBean> cartoonChapterBeans = cartoonChapterResult.getInfo();
            List<PagerBean> pagerList = new ArrayList<>();

            // Page numbers start at 1 here, and every built chapter opens at page 0.
            int n = 1;
            String currentChapterId = "-1";
            PagerBean pagerBean;
            for (CartoonChapterBean chapterBean1 : cartoonChapterBeans) {
                pagerBean = new PagerBean();
                pagerBean.height = chapterBean1.getHeight();
                pagerBean.chapterIndex = NumberUtils.parseInt(chapterBean1.getBlogpartnum());
                chapterPartNum = chapterBean1.getBlogpartnum();
                pagerBean.pagerIndex = n;
                pagerBean.pagerid = chapterBean1.getBlogindex();
                currentChapterId = chapterBean1.getBlogindex();
                pagerBean.imgurl = chapterBean1.getBigpictureurl();// 图片地址
                pagerBean.width = chapterBean1.getWidth();
                pagerList.add(pagerBean);
                n++;
            }

            bean.chapterIndex = NumberUtils.parseInt(chapterPartNum);
            bean.currentPagerIndex = 0;
            bean.pagerList = pagerList;
            bean.totalPager = pagerList.size();

            EventBus.getDefault().post(new ReadProgressEvent(blogId, currentChapterId));
        } catch (Exception e) {
            bean = null;
        }
        return bean;
    }

    @Override
    public void onBackPressed() {
        try {
            // The cache is a singleton, so it is emptied before leaving; the last reported pager
            // id is returned to the caller as "replyid" with RESULT_OK.
            CartoonChapterCache.getInstance().clear();
            Intent intent = new Intent();
            intent.putExtra("replyid", currentPagerId);
            setResult(RESULT_OK, intent);
            super.onBackPressed();
        } catch (Exception e) {
        }
    }

    /**
     * Compares each Integer in the table of contents by its string form, e.g. toc [5, 7, 9] with
     * "7" gives 1. It returns -1 when the id is missing or the toc is null.
     */
    private int indexOfToc(String partNum) {//从章节列表索引根据章节id找漫画章节索引
        List<Integer> toc = CartoonChapterCache.getInstance().getToc();
        if (toc != null) {
            for (int i = 0; i < toc.size(); i++) {
                if (partNum.equals(toc.get(i).toString())) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    class ComicsReaderListener implements IComicsReaderListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Taps go to the touch handler, which toggles the menu; before loadChapter has run,
            // they are reported as unhandled.
            return touchHandler != null && touchHandler.onSingleTapUp(e);
        }

        @Override
        public Object onCreateExtraView(PagerType pagerType, ViewGroup rootView) {
            return null;
        }

        @Override
        public void onChapterChanged(ChapterMode chapterMode, String newChapterId, int newChapterIndex) {
            try {
                if (chapterMode == ChapterMode.NEXT_CHAPTER) {
                    // Moves one entry forward in the toc: with toc [5, 7, 9], chapter 7 gives 2
                    // and switches to chapter 9, while chapter 9 gives 3 and shows the bottom
                    // toast. The local chapter -1 is not in the toc, so it gives 0, the first
                    // entry.
                    int nextIndex = indexOfToc(newChapterIndex + "") + 1;
                    if (nextIndex < CartoonChapterCache.getInstance().getToc().size()) {
                        switchChapter(CartoonChapterCache.getInstance().getToc().get(nextIndex), chapterMode);
                    } else {
                        ToastUtils.show(CartoonReaderActivity.this, "已到底部了，别扯了");
                    }
                } else if (chapterMode == ChapterMode.PREV_CHAPTER) {
                    // Moves one entry back in the toc; from the first entry, prevIndex is -1.
                    int prevIndex = indexOfToc(newChapterIndex + "") - 1;
                    if (prevIndex > -1) {
                        switchChapter(CartoonChapterCache.getInstance().getToc().get(prevIndex), chapterMode);
                    } else {
                        // Above the first cached chapter, the local pictures are prepended once if
                        // any exist and the current chapter is not already the local one; in every
                        // other case the top toast is shown.
                        if (newChapterIndex != -1 && headPicList != null && headPicList.size() > 0 && !usingLocalPagers) {
                            loadLocalPagers(false);
                        } else {
                            ToastUtils.show(CartoonReaderActivity.this, "已到顶部了，别拉了");
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onPagerChanged(PagerMode pagerMode
                , String currentChapterId
                , String currentChapterName
                , int currentChapterIndex
                , String currentPagerId
                , int currentPagerIndex
                , int totalPager) {
            try {
                // Keeps the latest pager id so onBackPressed can return it.
                CartoonReaderActivity.this.currentPagerId = currentPagerId;
                if (pagerMode == PagerMode.NEXT_PAGER) {
                    // Prefetches the next toc chapter when three pages remain, e.g. totalPager 20
                    // at index 17. It passes no callback, so it only warms the cache for a later
                    // switchChapter.
                    if (totalPager - currentPagerIndex == 3) {
                        int nextIndex = indexOfToc(currentChapterIndex + "") + 1;
                        if (nextIndex < CartoonChapterCache.getInstance().getToc().size()) {
                            if (!CartoonChapterCache.getInstance().isChapterLoaded(CartoonChapterCache.getInstance().getToc().get(nextIndex).toString())) {
                                CartoonChapterCache.getInstance().loadChapter(CartoonChapterCache.getInstance().getToc().get(nextIndex).toString(), null);
                            }
                        }
                    }
                } else if (pagerMode == PagerMode.PREV_PAGER) {
                    // Reading backwards, the previous chapter is prefetched when page index 3 is
                    // reached.
                    if (currentPagerIndex == 3) {
                        int prevIndex = indexOfToc(currentChapterIndex + "") - 1;
                        if (prevIndex > -1) {
                            if (!CartoonChapterCache.getInstance().isChapterLoaded(CartoonChapterCache.getInstance().getToc().get(prevIndex).toString())) {
                                CartoonChapterCache.getInstance().loadChapter(CartoonChapterCache.getInstance().getToc().get(prevIndex).toString(), null);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onBindingView(PagerType pagerType
                , Object extraView
                , String currentChapterId
                , int currentPagerIndex
                , int totalPager) {

        }

        @Override
        public void onQualityChanged(String chapterId
                , String pagerId
                , int pagerIndex) {

        }

        @Override
        public void onPagerLoadingStatus(Status status
                , String chapterId
                , String pagerId
                , int pagerIndex) {
            if (status != null) {
                LoadingStatus loadingStatus = status.getStatus();
                switch (loadingStatus) {
                    default:
                        break;
                }
            }
        }
    }
}
