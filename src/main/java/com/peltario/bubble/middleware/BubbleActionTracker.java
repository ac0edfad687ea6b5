package com.peltario.bubble.middleware;

import com.peltario.bubble.middleware.dispatch.BubbleActionDispatcher;
import com.peltario.bubble.middleware.model.BubbleActionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the bubble stories' action events of this run, in order, for the statistics.
 */
public class BubbleActionTracker implements BubbleActionDispatcher {

    private static final BubbleActionTracker instance = new BubbleActionTracker();

    private final List<BubbleActionEvent> events = new ArrayList<BubbleActionEvent>();

    public static BubbleActionTracker getInstance() {
        return instance;
    }

    @Override
    public synchronized void dispatch(BubbleActionEvent event) {
        events.add(event);
    }
}
