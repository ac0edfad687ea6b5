// Stand-in for the push SDK's event bus internals (not served): delivers each posted event to the subscriber methods
// that take its type.
package com.getui.gtc.event.eventbus;

import java.util.ArrayList;
import java.util.List;

public class EventBusCore {
    private static final EventBusCore instance = new EventBusCore();
    public final SubscriberFinder subscriberFinder = new SubscriberFinder();
    private final List<Object[]> subscriptions = new ArrayList<Object[]>();

    public static EventBusCore getDefault() {
        return instance;
    }

    public synchronized void subscribe(Object subscriber, SubscriberMethod subscriberMethod) {
        subscriptions.add(new Object[]{subscriber, subscriberMethod});
    }

    public synchronized void unregister(Object subscriber) {
        for (int i = subscriptions.size() - 1; i >= 0; i--) {
            if (subscriptions.get(i)[0] == subscriber) {
                subscriptions.remove(i);
            }
        }
    }

    public void post(Object event) throws Exception {
        List<Object[]> current;
        synchronized (this) {
            current = new ArrayList<Object[]>(subscriptions);
        }
        for (Object[] subscription : current) {
            SubscriberMethod subscriberMethod = (SubscriberMethod) subscription[1];
            if (subscriberMethod.eventType.isInstance(event)) {
                subscriberMethod.method.invoke(subscription[0], event);
            }
        }
    }
}
