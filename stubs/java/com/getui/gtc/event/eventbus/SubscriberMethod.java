// Stand-in for the push SDK's event bus internals (not served): one subscriber method and the event type it takes.
package com.getui.gtc.event.eventbus;

import java.lang.reflect.Method;

public class SubscriberMethod {
    public final Method method;
    public final Class<?> eventType;

    public SubscriberMethod(Method method, Class<?> eventType) {
        this.method = method;
        this.eventType = eventType;
    }
}
