package com.peltario.bubble.middleware.dispatch;

import com.peltario.bubble.middleware.model.BubbleActionEvent;

/**
 * Takes the bubble stories' action events.
 */
public interface BubbleActionDispatcher {

    void dispatch(BubbleActionEvent event);
}
