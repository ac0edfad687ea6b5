/*
 * Callbacks that Setting calls from each of its three setters, passing the new value, when a
 * listener is registered.
 */
package com.zenririo.comicsreader.listener;

import com.zenririo.comicsreader.reader.setting.Habit;
import com.zenririo.comicsreader.reader.setting.ReaderMode;
import com.zenririo.comicsreader.reader.setting.ScaleType;

/**
 * 设定改变的监听
 */
public interface ISettingChangeListener {

    void onScaleTypeChanged(ScaleType mScaleType);

    void onHabitChanged(Habit habit);

    void onReaderModeChanged(ReaderMode readerMode);
}
