package com.peltario.bubble.middleware.model;

/**
 * Something the user did in the bubble stories, by code (102 recommend tab, 103 category tab,
 * 104 history tab, 106 bubble home opened).
 */
public class BubbleActionEvent {
    private final int action;
    private final long time;

    public BubbleActionEvent(int action) {
        this.action = action;
        this.time = System.currentTimeMillis();
    }

    public int getAction() {
        return action;
    }

    public long getTime() {
        return time;
    }
}
