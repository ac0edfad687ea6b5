// Stand-in for the push SDK's event bus internals (not served): a misuse of the bus.
package com.getui.gtc.event.eventbus;

public class EventBusException extends RuntimeException {

    public EventBusException(String message) {
        super(message);
    }
}
