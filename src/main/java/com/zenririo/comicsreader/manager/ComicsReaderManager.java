/*
 * Keeps one process-wide manager that owns a comic reader view, the active Setting and the host's
 * listener, and forwards page and chapter commands to that view. startReader has to come first: it
 * stores the setting and listener, creates the view from the stored context, stamps chapter data
 * onto each page and hands the pages over with a tap callback. Later chapter swaps, preloading,
 * jumps and image reloads pass through only once the view exists. Page-turn callbacks read the
 * reader mode and habit from the stored setting, and release drops every reference so the next
 * getInstance builds a fresh manager.
 */
package com.zenririo.comicsreader.manager;

import android.content.Context;
import android.view.MotionEvent;

import com.zenririo.comicsreader.bean.ChapterBean;
import com.zenririo.comicsreader.bean.PagerBean;
import com.zenririo.comicsreader.config.app.ComicsReaderConfig;
import com.zenririo.comicsreader.listener.IComicsReaderListener;
import com.zenririo.comicsreader.listener.IReaderChangerListener;
import com.zenririo.comicsreader.listener.SingleTapListener;
import com.zenririo.comicsreader.reader.setting.ChapterMode;
import com.zenririo.comicsreader.reader.setting.Setting;
import com.zenririo.comicsreader.reader.view.ComicsReaderView;

import java.util.List;

public class ComicsReaderManager implements IReaderChangerListener {

    /**
     * Set by getInstance and cleared by release; while it is null, getComicsReaderView will not
     * create a view.
     */
    public static ComicsReaderManager manager;
    private IComicsReaderListener mReaderListener;
    private ComicsReaderView mReaderView;
    private Context context;
    private Setting mSetting;

    private ComicsReaderManager(Context context){
        this.context = context;
    }

    /**
     * Only the call that creates the instance keeps its context; later calls ignore their argument
     * and return the existing manager until release clears it.
     */
    public static ComicsReaderManager getInstance(Context context){
        if(manager == null){
            synchronized (ComicsReaderManager.class){
                if(manager == null)
                    manager = new ComicsReaderManager(context);
            }
        }
        return manager;
    }

    public IComicsReaderListener getmReaderListener() {
        return mReaderListener;
    }

    public ComicsReaderView getComicsReaderView(){
        return getComicsReaderView(manager);
    }

    /**
     * Creates the view at most once per manager, and only while the singleton and context are set;
     * after release both the view and context are null, so this returns null.
     */
    private ComicsReaderView getComicsReaderView(ComicsReaderManager manager){
        if (mReaderView == null && manager != null && context != null) {
            mReaderView = new ComicsReaderView(this.context);
        }
        return mReaderView;
    }

    public Setting getSetting(){
        return mSetting;
    }

    /**
     * Reads the index and the page list under the same reader mode and returns a page only when
     * the index fits the list; for example, index 5 with a five-page list gives null.
     */
    public PagerBean getCurrentPagerBean(){
        Setting setting = getSetting();
        if(mReaderView != null && setting != null) {
            int currentIndex = mReaderView.getCurrentPagerIndex(getSetting().getReaderMode());
            List<PagerBean> mPagers = mReaderView.getPagerList(setting.getReaderMode());
            if(mPagers != null && !mPagers.isEmpty() && currentIndex >= 0 && currentIndex < mPagers.size()) {
                PagerBean bean = mPagers.get(currentIndex);
                return bean;
            }
        }
        return null;
    }

    /**
     *
     * @param setting 阅读器的初始Setting
     * @param chapterBean 阅读器的初始化ChapterBean
     * @param listener
     * @param index  起始页的下标
     */
    public void startReader(Setting setting, ChapterBean chapterBean, IComicsReaderListener listener, int index){
        this.mSetting = setting;
        this.mReaderListener = listener;
        ComicsReaderView readerView = getComicsReaderView();
        if(readerView != null){
            // A missing or empty chapter yields null here, and that null is passed on to the view
            // unchanged.
            List<PagerBean> mPagers = initPagers(chapterBean);
            readerView.startReader(mPagers, index, new SingleTapListenerImpl());
        }
    }

    /**
     * Works on the chapter's own list and PagerBean objects instead of copies, writing the chapter
     * fields onto each page and setting pagerIndex to its position, so the third page gets 2. It
     * returns null when the chapter or its list is null or empty.
     */
    private List<PagerBean> initPagers(ChapterBean chapterBean){
        List<PagerBean> mPagerBeens = null;
        if(chapterBean != null && chapterBean.pagerList != null && !chapterBean.pagerList.isEmpty()){
            mPagerBeens = chapterBean.pagerList;
            int pagerCounts = mPagerBeens.size();
            for(int i=0; i<pagerCounts; i++){
                PagerBean bean = mPagerBeens.get(i);
                bean.chapterIndex = chapterBean.chapterIndex;
                bean.totalPager = chapterBean.totalPager;
                bean.chapterId = chapterBean.chapterId;
                bean.chapterName = chapterBean.chapterName;
                bean.pagerIndex = i;
            }
        }
        return mPagerBeens;
    }

    /**
     * 预加载章节
     * @param chapterBean
     * @param mode
     */
    public void changeChapter(ChapterBean chapterBean, ChapterMode mode){
        changeChapter(chapterBean, mode, true);
    }

    /**
     * 预加载章节
     * @param chapterBean 要加载的章节数据bean
     * @param mode 预加载的方向,(前 or 后)
     * @param currentPager 是否滚动
     */
    public void changeChapter(ChapterBean chapterBean, ChapterMode mode, boolean currentPager){
        // The pages are stamped here only to test for null; the add methods call initPagers again
        // on the same chapter and write the same values a second time.
        List<PagerBean> mNextPagers = initPagers(chapterBean);

        if(mode == null || mNextPagers == null) return;

        // Any mode other than NEXT_CHAPTER prepends the pages.
        if(mode == ChapterMode.NEXT_CHAPTER){
            addPagersForEnd(chapterBean, currentPager);
        }else{
            addPagersForStart(chapterBean, currentPager);
        }
    }

    /**
     * 切换章节,从第一页开始
     * @param chapterBean 要切换的目标章节bean
     */
    public void setChapter(ChapterBean chapterBean){
        setChapter(chapterBean, 0);
    }

    /**
     * 切换章节
     * @param chapterBean 要切换的目标章节bean
     * @param pagerIndex 切换到目标章节的第几页
     */
    public void setChapter(ChapterBean chapterBean, int pagerIndex){
        if(mReaderView != null){
            mReaderView.setPagerList(initPagers(chapterBean));
            // Index 0 makes no setCurrentPager call, so the view keeps whatever position
            // setPagerList leaves it at.
            if(pagerIndex != 0) {
                setCurrentPager(pagerIndex);
            }
        }
    }

    private void addPagersForEnd(ChapterBean chapterBean, boolean currentPager){
        if(mReaderView != null) {
            mReaderView.addPagersForEnd(initPagers(chapterBean), currentPager);
        }
    }

    private void addPagersForStart(ChapterBean chapterBean, boolean currentPager){
        if(mReaderView != null) {
            mReaderView.addPagersForStart(initPagers(chapterBean), currentPager);
        }
    }

    /**
     * 跳转到指定页面
     * @param pagerIndex
     */
    public void setCurrentPager(int pagerIndex){
        if(mReaderView != null) {
            mReaderView.setCurrentPager(pagerIndex);
        }
    }

    /**
     * 重新加载图片
     * @param chapterId
     * @param pagerId
     * @param pagerIndex
     * @param url
     */
    public void reloadImage(String chapterId, String pagerId, int pagerIndex, String url){
        if(mReaderView != null) {
            mReaderView.reloadImage(chapterId, pagerId, pagerIndex, url);
        }
    }

    public Object getItemView(String chapterId, int pagerIndex){
        return mReaderView != null ? mReaderView.getItemView(chapterId, pagerIndex) : null;
    }

    @Override
    public void onNextPager() {
        if(getSetting() != null) {
            // Passes 1 for the next page, while onPreviousPager passes 2; both use the stored
            // setting's reader mode and habit.
            getComicsReaderView().changePager(1, getSetting().getReaderMode(), getSetting().getHabit());
        }
    }

    @Override
    public void onPreviousPager() {
        if(getSetting() != null) {
            getComicsReaderView().changePager(2, getSetting().getReaderMode(), getSetting().getHabit());
        }
    }

    /**
     * 未使用
     */
    @Override
    public void onNextChapter() {

    }

    /**
     * 未使用
     */
    @Override
    public void onPreviousChapter() {

    }

    @Override
    public void cleanCaches() {
        // These three cache methods call static ComicsReaderConfig methods directly and do not
        // depend on any state in this manager.
        ComicsReaderConfig.cleanCaches();
    }

    @Override
    public void cleanDiskCaches() {
        ComicsReaderConfig.cleanDiskCaches();
    }

    @Override
    public void clearMemoryCaches() {
        ComicsReaderConfig.clearMemoryCaches();
    }


    /**
     * 漫画阅读器界面释放
     */
    public void release(){
        // Clearing the static field lets getInstance build a new manager. Nulling the fields makes
        // any leftover reference to this instance skip its forwarding calls, because the view and
        // setting are null. System.gc only asks for a collection.
        manager = null;
        mReaderListener = null;
        mReaderView = null;
        context = null;
        mSetting = null;
        ComicsReaderConfig.clearMemoryCaches();
        System.gc();
    }

    /**
     * Reads mReaderListener at tap time, so it always uses the listener stored most recently. It
     * always returns false after forwarding the event.
     */
    class SingleTapListenerImpl implements SingleTapListener{

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if(mReaderListener != null) {
                mReaderListener.onSingleTapUp(event);
            }
            return false;
        }
    }
}
