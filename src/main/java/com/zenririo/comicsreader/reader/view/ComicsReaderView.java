/*
 * Hosts a comic reader that shows pages either through a ViewPagerTool (MODE_VIEWPAGER) or through
 * a RecyclerViewTool (both list modes), and routes page operations to the tool that matches the
 * reader mode. startReader must run first: it fetches the shared ComicsReaderManager, registers a
 * SettingManager so setting changes call back into changeReaderMode, changeScaleType and
 * changeHabit, and builds the tool for the stored mode. setPagerList, the two add methods,
 * setCurrentPager, reloadImage and getItemView read the mode from the setting on each call and do
 * nothing when the setting or the matching tool is absent. Switching modes removes the old tool's
 * view, then hands the old tool's page list and position to the new tool.
 */
package com.zenririo.comicsreader.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zenririo.comicsreader.bean.PagerBean;
import com.zenririo.comicsreader.config.app.ComicsReaderConfig;
import com.zenririo.comicsreader.listener.SingleTapListener;
import com.zenririo.comicsreader.manager.ComicsReaderManager;
import com.zenririo.comicsreader.reader.setting.Habit;
import com.zenririo.comicsreader.reader.setting.ReaderMode;
import com.zenririo.comicsreader.reader.setting.ScaleType;
import com.zenririo.comicsreader.reader.setting.Setting;
import com.zenririo.comicsreader.reader.setting.SettingManager;
import com.zenririo.comicsreader.reader.view.recycleview.RecyclerViewTool;
import com.zenririo.comicsreader.reader.view.viewpager.ViewPagerTool;

import java.util.List;

/**
 * 阅读器View
 */
public class ComicsReaderView extends RelativeLayout {

    //下一页
    public static final int NEXT_PAGER = 1;
    //上一页
    public static final int PREV_PAGER = 2;
    /**
     * Kept so the tools and the ComicsReaderManager can be created from the same context later.
     */
    public Context context;
    //当前阅读模式
    private ReaderMode currentMode;
    //ReaderManager
    private ComicsReaderManager mReaderManager;
    //监听回调
    private SettingManager mSettingManager;
    //设定参数
    private Setting setting;
    /**
     * Rebuilt on every start into a list mode, so a switch between portrait and land lists gets a
     * fresh tool. It is set to null when switching into pager mode.
     */
    private RecyclerViewTool recyclerViewTool;
    /**
     * Created once and then reused by later pager starts. It is set to null when switching into
     * either list mode, so the next pager start builds a new one.
     */
    private ViewPagerTool viewPagerTool;
    /**
     * Stored by startReader so that changeReaderMode can pass the same listener to the tool it
     * builds.
     */
    private SingleTapListener singleTapListener;

    public ComicsReaderView(Context context) {
        this(context, null);
    }

    public ComicsReaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only stores the context; nothing is shown until startReader is called.
     */
    public ComicsReaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /** 添加滚动列表---recyclerView,portrait,land */
    private void startReadForRecyclerView(final List<PagerBean> pagerList, final int pagerIndex, final SingleTapListener singleTapListener) {
        // A new tool replaces any previous one here without removing the old view.
        // changeReaderMode removes views before it gets here.
        recyclerViewTool = new RecyclerViewTool(context, this);
        recyclerViewTool.startReader(pagerList, pagerIndex, singleTapListener);
    }

    /** viewPager横向阅读 */
    private void startReaderForViewPager(List<PagerBean> pagerList, int pagerIndex, final SingleTapListener singleTapListener) {
        // Unlike the list path, an existing pager tool is reused and only restarted with the new
        // list and index.
        if (viewPagerTool == null) {
            viewPagerTool = new ViewPagerTool(context, this);
        }
        viewPagerTool.startReader(pagerList, pagerIndex, singleTapListener);
    }

    /**
     * 开始进入阅读页面
     */
    public void startReader(List<PagerBean> pagerList, int pagerIndex, final SingleTapListener singleTapListener) {
        this.singleTapListener = singleTapListener;
        // 获取mReaderManager
        mReaderManager = ComicsReaderManager.getInstance(context);
        // The listener is registered once per view, so repeated startReader calls do not create
        // another SettingManager. This relies on mReaderManager being assigned just above, because
        // getSetting reads through it.
        if (mSettingManager == null) {
            mSettingManager = new SettingManager(this);
            getSetting().setSettingChangeListener(mSettingManager);
        }
        // Cached in the field, while the other methods fetch the setting again through getSetting.
        setting = mReaderManager.getSetting();
        if (setting != null) {
            // The stored mode becomes the baseline that changeReaderMode compares against, so a
            // later change to the same mode is ignored.
            currentMode = setting.getReaderMode();
            switch (currentMode) {
                case MODE_VIEWPAGER: //viewpager
                    startReaderForViewPager(pagerList, pagerIndex, singleTapListener);
                    break;
                // Portrait and land lists start the same way here; this class does not tell them
                // apart.
                case MODE_PORTRAIT_LIST: //portrait
                    startReadForRecyclerView(pagerList, pagerIndex, singleTapListener);
                    break;
                case MODE_LAND_LIST: //land
                    startReadForRecyclerView(pagerList, pagerIndex, singleTapListener);
                    break;
            }
        }

    }

    /**
     * 更新所有数据
     */
    public void setPagerList(List<PagerBean> pagerList) {
        // Before startReader, mReaderManager is null, so getSetting returns null and this call
        // does nothing. The same holds for the other data methods below.
        Setting setting = getSetting();
        if (setting != null) {
            switch (setting.getReaderMode()) {
                case MODE_VIEWPAGER: //viewpager
                    if (viewPagerTool != null) {
                        viewPagerTool.setPagerList(pagerList);
                    }
                    break;
                case MODE_PORTRAIT_LIST: //portrait
                case MODE_LAND_LIST: //land
                    if (recyclerViewTool != null) {
                        recyclerViewTool.setPagerList(pagerList);
                    }
                    break;
            }
        }
    }

    /**
     * 数据添加至末尾
     */
    public void addPagersForEnd(List<PagerBean> pagerList, boolean isScrolToPosStart) {
        // The flag is passed unchanged to whichever tool matches the setting's mode.
        Setting setting = getSetting();
        if (setting != null) {
            switch (setting.getReaderMode()) {
                case MODE_VIEWPAGER: //viewpager
                    if (viewPagerTool != null) {
                        viewPagerTool.addPagersForEnd(pagerList, isScrolToPosStart);
                    }
                    break;
                case MODE_PORTRAIT_LIST: //portrait
                case MODE_LAND_LIST: //land
                    if (recyclerViewTool != null) {
                        recyclerViewTool.addPagersForEnd(pagerList, isScrolToPosStart);
                    }
                    break;
            }
        }
    }

    /**
     * 数据添加至开头
     */
    public void addPagersForStart(List<PagerBean> pagerList, boolean isScrolToPosStart) {
        Setting setting = getSetting();
        if (setting != null) {
            switch (setting.getReaderMode()) {
                case MODE_VIEWPAGER: //viewpager
                    if (viewPagerTool != null) {
                        viewPagerTool.addPagersForStart(pagerList, isScrolToPosStart);
                    }
                    break;
                case MODE_PORTRAIT_LIST: //portrait
                case MODE_LAND_LIST: //land
                    if (recyclerViewTool != null) {
                        recyclerViewTool.addPagersForStart(pagerList, isScrolToPosStart);
                    }
                    break;
            }
        }
    }

    /**
     * 设置当前页面
     */
    public void setCurrentPager(int currentIndex) {
        // The index reaches the tool unchanged; no range check happens here.
        Setting setting = getSetting();
        if (setting != null) {
            switch (setting.getReaderMode()) {
                case MODE_VIEWPAGER: //viewpager
                    if (viewPagerTool != null) {
                        viewPagerTool.setCurrentPager(currentIndex);
                    }
                    break;
                case MODE_PORTRAIT_LIST: //portrait
                case MODE_LAND_LIST: //land
                    if (recyclerViewTool != null) {
                        recyclerViewTool.setCurrentPager(currentIndex);
                    }
                    break;
            }
        }
    }

    /**
     * 重新加载某章的图片
     */
    public void reloadImage(String chapterId, String pagerId, int pagerIndex, String url) {
        // All four identifiers reach the tool unchanged; the setting's mode only chooses which
        // tool gets them.
        Setting setting = getSetting();
        if (setting != null) {
            switch (setting.getReaderMode()) {
                case MODE_VIEWPAGER: //viewpager
                    if (viewPagerTool != null) {
                        viewPagerTool.reloadImage(chapterId, pagerId, pagerIndex, url);
                    }
                    break;
                case MODE_PORTRAIT_LIST: //portrait
                case MODE_LAND_LIST: //land
                    if (recyclerViewTool != null) {
                        recyclerViewTool.reloadImage(chapterId, pagerId, pagerIndex, url);
                    }
                    break;
            }
        }
    }

    /**
     * 获取某张图
     */
    public Object getItemView(String chapterId, int pagerIndex) {
        // Returns Object because the item can come from either tool.
        Setting setting = getSetting();
        if (setting != null) {
            switch (setting.getReaderMode()) {
                case MODE_VIEWPAGER: //viewpager
                    if (viewPagerTool != null) {
                        return viewPagerTool.getItemView(chapterId, pagerIndex);
                    }
                    break;
                case MODE_PORTRAIT_LIST: //portrait
                case MODE_LAND_LIST: //land
                    if (recyclerViewTool != null) {
                        return recyclerViewTool.getItemView(chapterId, pagerIndex);
                    }
                    break;
            }
        }
        // Reached when there is no setting yet, or when the tool for the current mode does not
        // exist.
        return null;
    }

    /** 页面滚动 */
    public void changePager(int navigation, ReaderMode currentMode, Habit currentHabit) {
        // Unlike the data methods, the mode comes from the caller and not from the setting. So the
        // caller decides which tool receives the navigation value and habit.
        if (currentMode != null) {
            switch (currentMode) {
                case MODE_VIEWPAGER:
                    if (viewPagerTool != null) {
                        viewPagerTool.changePager(navigation, currentMode, currentHabit);
                    }
                    break;
                case MODE_PORTRAIT_LIST:
                case MODE_LAND_LIST:
                    if (recyclerViewTool != null) {
                        recyclerViewTool.changePager(navigation, currentMode, currentHabit);
                    }
                    break;
            }
        }
    }

    /**
     * 阅读模式切换
     */
    public void changeReaderMode(ReaderMode mode) {
        if (mode != null) {
            // Asking for the mode already in use is a no-op, so a listener firing with an
            // unchanged value does not rebuild the reader.
            if (currentMode != mode) {
                // 移除原有View
                removeView();
                // currentMode still holds the previous mode throughout this switch, so each
                // getPagerList and getCurrentPagerIndex call reads from the tool that is being
                // replaced.
                switch (mode) {
                    case MODE_VIEWPAGER:
                        // Memory caches are cleared only when entering pager mode.
                        ComicsReaderConfig.clearMemoryCaches();
                        // The arguments are evaluated before the pager tool starts, so they come
                        // from the old list tool before it is dropped. For example, leaving the
                        // portrait list at index 5 starts the pager at 5.
                        startReaderForViewPager(getPagerList(currentMode), getCurrentPagerIndex(currentMode), singleTapListener);
                        if (recyclerViewTool != null) {
                            recyclerViewTool = null;
                            System.gc();
                        }
                        break;
                    case MODE_PORTRAIT_LIST:
                        // When coming from the land list, the arguments are read before
                        // startReadForRecyclerView replaces recyclerViewTool, so the new list tool
                        // inherits the old one's pages and position.
                        startReadForRecyclerView(getPagerList(currentMode), getCurrentPagerIndex(currentMode), singleTapListener);
                        if (viewPagerTool != null) {
                            viewPagerTool = null;
                            System.gc();
                        }
                        break;
                    case MODE_LAND_LIST:
                        startReadForRecyclerView(getPagerList(currentMode), getCurrentPagerIndex(currentMode), singleTapListener);
                        if (viewPagerTool != null) {
                            viewPagerTool = null;
                            System.gc();
                        }
                        break;
                }
                // Updated last because every lookup above must find the old tool by the previous
                // mode.
                currentMode = mode;
            }
        }
    }

    /**
     * 拉伸类型变化
     */
    public void changeScaleType(ScaleType mScaleType) {
        // Only the pager tool reacts. In a list mode viewPagerTool is null, so the scale change is
        // ignored.
        if (viewPagerTool != null) {
            viewPagerTool.changeScaleType(mScaleType);
        }
    }

    /**
     * 阅读习惯变化
     */
    public void changeHabit(Habit mHabit) {
        // As with scale type, only pager mode applies the new reading habit.
        if (viewPagerTool != null) {
            viewPagerTool.changeHabit(mHabit);
        }
    }

    /**
     * 移除所有View
     */
    private void removeView() {
        // Each tool's reader view is detached from this layout. Both tools are checked because
        // either one may be null.
        if (recyclerViewTool != null) {
            removeView(recyclerViewTool.getReaderView());
        }
        if (viewPagerTool != null) {
            removeView(viewPagerTool.getReaderView());
        }
    }

    /**
     * 获取阅读列表
     */
    public List<PagerBean> getPagerList(ReaderMode currentMode) {
        // Stays null when the mode is null or its tool does not exist.
        List<PagerBean> list = null;
        if (currentMode != null) {
            switch (currentMode) {
                case MODE_VIEWPAGER:
                    if (viewPagerTool != null) {
                        list = viewPagerTool.getPagerList();
                    }
                    break;
                case MODE_PORTRAIT_LIST:
                    if (recyclerViewTool != null) {
                        list = recyclerViewTool.getPagerList();
                    }
                    break;
                case MODE_LAND_LIST:
                    if (recyclerViewTool != null) {
                        list = recyclerViewTool.getPagerList();
                    }
                    break;
            }
        }
        return list;
    }

    /** 获取当前页的index */
    public int getCurrentPagerIndex(ReaderMode currentMode) {
        // -1 is returned when the mode is null or its tool does not exist. changeReaderMode then
        // passes that value straight on as the start index.
        int currentPagerIndex = -1;
        if (currentMode != null) {
            switch (currentMode) {
                case MODE_VIEWPAGER:
                    if (viewPagerTool != null) {
                        currentPagerIndex = viewPagerTool.getCurrentPagerIndex();
                    }
                    break;
                case MODE_PORTRAIT_LIST:
                    if (recyclerViewTool != null) {
                        currentPagerIndex = recyclerViewTool.getCurrentPagerIndex();
                    }
                    break;
                case MODE_LAND_LIST:
                    if (recyclerViewTool != null) {
                        currentPagerIndex = recyclerViewTool.getCurrentPagerIndex();
                    }
                    break;
            }
        }
        return currentPagerIndex;
    }

    /**
     * 获取setting
     */
    public Setting getSetting() {
        // Null until startReader has set mReaderManager.
        return mReaderManager != null
                ? mReaderManager.getSetting()
                : null;
    }

}
