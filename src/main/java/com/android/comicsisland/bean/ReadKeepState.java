/*
 * Tracks one user's reading time toward repeated timed tasks and tells the caller how long until
 * the next task boundary. Reading time accumulates in readTime. getDelayTime first clears the
 * state once the clock passes resetTime, then measures what remains of the current unit. The
 * fields are volatile, so other threads see the latest single write, and newTimerTask builds a
 * task from the current start and read times.
 */
package com.android.comicsisland.bean;

import com.android.comicsisland.utils.ReadPacketUtil;

public class ReadKeepState {

    public volatile int count;
    public volatile long startTime;           // 每次任务完成、下次任务开始的起点时间
    public volatile long readTime;            // 每次任务完成、下次任务开始的起点时间 --> 累计阅读
    public volatile long resetTime;           // 每日清零阅读时长
    public volatile long unitTaskTime;        // 任务时间：默认半小时
    private volatile boolean isPause;         // 保存是否处理状况
    private volatile long lastResumeTime;     // 保存阅读【暂停→开始】状态变化时的开始时间
    /**
     * 30 × 60 × 1000 = 1,800,000 ms.
     */
    public static final long UNIT_TIME = 30 * 60 * 1000;  // 半小时
    public String uid;

    public ReadKeepState(String uid) {
        this(uid, UNIT_TIME);
    }

    public ReadKeepState(String uid, long unitTaskTime) {
        this.uid = uid;
        // resetTime comes from ReadPacketUtil, and startTime is the construction moment in epoch
        // milliseconds.
        this.resetTime = ReadPacketUtil.getNextDayTimestamp();
        this.startTime = System.currentTimeMillis();
        this.unitTaskTime = unitTaskTime;
    }

    public long getUnitTaskTime() {
        return unitTaskTime;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public long getResetTime() {
        return resetTime;
    }

    public void setResetTime(long resetTime) {
        this.resetTime = resetTime;
    }

    public long getLastResumeTime() {
        return lastResumeTime;
    }

    public void setLastResumeTime(long lastResumeTime) {
        this.lastResumeTime = lastResumeTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setUnitTaskTime(long unitTaskTime) {
        this.unitTaskTime = unitTaskTime;
    }

    public boolean isNeedReset() {
        return System.currentTimeMillis() > getResetTime();
    }

    public void reset() {
        // Moves the reset point forward and clears the pause flag and read time; count and
        // startTime are left unchanged.
        setResetTime(ReadPacketUtil.getNextDayTimestamp());
        setPause(false);
        setReadTime(0);
    }

    public long getDelayTime() {
        if (isNeedReset()) {
            reset();
        }
        long readTime = getReadTime();

        // With the default unit of 1,800,000 ms and a readTime of 2,000,000, the remainder is
        // 200,000 and the delay is 1,600,000. When readTime is an exact multiple of the unit, the
        // full unit is returned, not 0. A unit of zero throws ArithmeticException.
        long nextTriggerTime = unitTaskTime - readTime % unitTaskTime;

        if (nextTriggerTime > 0) {
            return nextTriggerTime;
        } else {
            return 0;
        }
    }

    public boolean isPause() {
        return isPause;
    }

    public void setPause(boolean pause) {
        isPause = pause;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public ReadPacketUtil.ReadTimerTask newTimerTask(String zhuiUid, String bookId, boolean isComic) {
        // readTime and startTime are passed as their current values, so later updates to this
        // state do not reach the task.
        return new ReadPacketUtil.ReadTimerTask(zhuiUid, uid, bookId, startTime, readTime, isComic);
    }

}
