package com.peltario.bubble.middleware.model;

/**
 * Something the user did in the bubble stories, by code (102 recommend tab, 103 category tab,
 * 104 history tab, 106 bubble home opened).
 */
public class BubbleActionEvent {
    public final int action;
    public final long time;

    public BubbleActionEvent(int action) {
        this.action = action;
        this.time = System.currentTimeMillis();
    }
}
