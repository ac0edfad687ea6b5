/*
 * Forwards reader setting changes to a ComicsReaderView. Each of the three callbacks passes its
 * new value to the matching change method of the view given at construction, and does nothing when
 * that view is null.
 */
package com.zenririo.comicsreader.reader.setting;

import com.zenririo.comicsreader.listener.ISettingChangeListener;
import com.zenririo.comicsreader.reader.view.ComicsReaderView;

/**
 * 设置改变Manager
 */
public class SettingManager implements ISettingChangeListener {

    /**
     * Held for the manager's whole lifetime. ComicsReaderView creates one manager per view and
     * registers it as the setting's change listener, so these callbacks land back on that same
     * view.
     */
    private ComicsReaderView comicsReaderView;

    public SettingManager(ComicsReaderView comicsReaderView) {
        this.comicsReaderView = comicsReaderView;
    }

    /** 拉伸类型变化 */
    @Override
    public void onScaleTypeChanged(ScaleType mScaleType) {
        if (comicsReaderView != null) {
            comicsReaderView.changeScaleType(mScaleType);
        }
    }

    /** 阅读习惯变化 */
    @Override
    public void onHabitChanged(Habit habit) {
        if (comicsReaderView != null) {
            comicsReaderView.changeHabit(habit);
        }
    }

    /** 阅读模式变化 */
    @Override
    public void onReaderModeChanged(ReaderMode readerMode) {
        if (comicsReaderView != null) {
            comicsReaderView.changeReaderMode(readerMode);
        }
    }
}
