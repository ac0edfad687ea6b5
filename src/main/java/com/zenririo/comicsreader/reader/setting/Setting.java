/*
 * Stores reader mode, habit and scale type, which default to portrait list, left habit and fit
 * width. Each public setter stores its value and then, when a listener is registered, calls the
 * matching callback, even if the value did not change. Only one listener is held, so setting
 * another replaces it.
 */
package com.zenririo.comicsreader.reader.setting;

import com.zenririo.comicsreader.listener.ISettingChangeListener;

/**
 * 阅读器设定: 阅读模式, 阅读习惯, 拉伸类型. 改变时通知监听者
 */
public class Setting {

    private ReaderMode readerMode = ReaderMode.MODE_PORTRAIT_LIST;
    private Habit habit = Habit.LEFT_HABIT;
    private ScaleType scaleType = ScaleType.FIT_WIDTH;
    private ISettingChangeListener settingChangeListener;

    public ReaderMode getReaderMode() {
        return readerMode;
    }

    public void setReaderMode(ReaderMode readerMode) {
        this.readerMode = readerMode;
        if (settingChangeListener != null) {
            settingChangeListener.onReaderModeChanged(readerMode);
        }
    }

    public Habit getHabit() {
        return habit;
    }

    public void setHabit(Habit habit) {
        this.habit = habit;
        if (settingChangeListener != null) {
            settingChangeListener.onHabitChanged(habit);
        }
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        if (settingChangeListener != null) {
            settingChangeListener.onScaleTypeChanged(scaleType);
        }
    }

    public void setSettingChangeListener(ISettingChangeListener settingChangeListener) {
        this.settingChangeListener = settingChangeListener;
    }

    /**
     * Writes fields directly, so building never notifies a listener, and scale type keeps its
     * default; build returns the same instance each time.
     */
    public static class Builder {

        private final Setting setting = new Setting();

        public Builder setReaderMode(ReaderMode readerMode) {
            setting.readerMode = readerMode;
            return this;
        }

        public Builder setHabit(Habit habit) {
            setting.habit = habit;
            return this;
        }

        public Setting build() {
            return setting;
        }
    }
}
