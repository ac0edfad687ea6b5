// Stand-in for the push SDK's event bus internals (not served): gives subscriber nodes known ahead.
package com.getui.gtc.event.eventbus.info;

public interface NodeProvider {

    SubscriberNode getNode();
}
