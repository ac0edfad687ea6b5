// Stand-in for the push SDK's event bus internals (not served): subscriber methods known ahead for one class.
package com.getui.gtc.event.eventbus.info;

import com.getui.gtc.event.eventbus.SubscriberMethod;

public interface SubscriberNode {

    Class<?> getSubscriberClass();

    SubscriberNode getSuperNode();

    SubscriberMethod[] getSubscriberMethods();
}
