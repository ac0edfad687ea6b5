/*
 * Registers objects with, posts events to and unregisters objects from the default EventBusCore.
 * register first looks up the subscriber class in the shared SubscriberFinder.methodCache. On a
 * miss it walks the class and then each superclass with a pooled FindState, finding methods either
 * purely by reflection or from SubscriberNode data where available. It then caches the list and
 * subscribes each method while holding the bus lock. Each public method catches every Throwable,
 * so failures are not passed to the caller.
 */
package com.getui.gtc;

import com.getui.gtc.event.eventbus.info.SubscriberNode;
import com.getui.gtc.event.eventbus.info.NodeProvider;
import com.getui.gtc.event.eventbus.EventBusCore;
import com.getui.gtc.event.eventbus.EventBusException;
import com.getui.gtc.event.eventbus.SubscriberMethod;
import com.getui.gtc.event.eventbus.SubscriberFinder.FindState;
import com.getui.gtc.event.eventbus.SubscriberFinder;

import java.util.Iterator;
import java.util.List;

public class GtcEventBus {

    /**
     * A later register of the same class reuses the cached list and skips discovery; a null obj
     * fails at getClass and that exception is caught below.
     */
    public static void register(Object obj) {
        try {
            EventBusCore eventBus = EventBusCore.getDefault();
            Class<?> subscriberClass = obj.getClass();
            SubscriberFinder subscriberFinder = eventBus.subscriberFinder;
            List<SubscriberMethod> subscriberMethods = SubscriberFinder.methodCache.get(subscriberClass);
            if (subscriberMethods == null) {
                // With ignoreGeneratedIndex set, nodes are never consulted, and every class from
                // subscriberClass upward is scanned by reflection until moveToSuperclass leaves
                // findState.clazz null.
                if (subscriberFinder.ignoreGeneratedIndex) {
                    FindState findState = SubscriberFinder.prepareFindState();
                    findState.initForSubscriber(subscriberClass);
                    while (findState.clazz != null) {
                        subscriberFinder.findUsingReflectionInSingleClass(findState);
                        findState.moveToSuperclass();
                    }
                    subscriberMethods = SubscriberFinder.getMethodsAndRelease(findState);
                } else {
                    FindState findState = SubscriberFinder.prepareFindState();
                    findState.initForSubscriber(subscriberClass);
                    while (findState.clazz != null) {
                        // reuse the parent's node when it describes the current class, otherwise ask the providers
                        SubscriberNode node = null;
                        if (findState.subscriberNode != null && findState.subscriberNode.getSuperNode() != null) {
                            SubscriberNode superNode = findState.subscriberNode.getSuperNode();
                            if (findState.clazz == superNode.getSubscriberClass()) {
                                node = superNode;
                            }
                        }
                        if (node == null && subscriberFinder.nodeProviders != null) {
                            Iterator<NodeProvider> iterator = subscriberFinder.nodeProviders.iterator();
                            // The first provider that returns a node for the current class wins,
                            // so the order of nodeProviders decides which node is used.
                            while (node == null && iterator.hasNext()) {
                                SubscriberNode candidate = iterator.next().getNode();
                                if (candidate != null && candidate.getSubscriberClass() == findState.clazz) {
                                    node = candidate;
                                }
                            }
                        }
                        // Storing node, even when it is null, lets the next iteration's super-node
                        // check start from this class's node.
                        findState.subscriberNode = node;
                        if (findState.subscriberNode != null) {
                            for (SubscriberMethod subscriberMethod : findState.subscriberNode.getSubscriberMethods()) {
                                // Only node methods that checkAdd accepts for their method and
                                // event type are added.
                                if (findState.checkAdd(subscriberMethod.method, subscriberMethod.eventType)) {
                                    findState.subscriberMethods.add(subscriberMethod);
                                }
                            }
                        } else {
                            // A class with no matching node falls back to reflection, so indexed
                            // and reflected classes can mix within one hierarchy.
                            subscriberFinder.findUsingReflectionInSingleClass(findState);
                        }
                        findState.moveToSuperclass();
                    }
                    subscriberMethods = SubscriberFinder.getMethodsAndRelease(findState);
                }
                // The throw comes before the put, so an empty result is never cached and the next
                // register of that class repeats discovery.
                if (subscriberMethods.isEmpty()) {
                    throw new EventBusException("Subscriber " + subscriberClass
                            + " and its super classes have no public methods with the @Subscribe annotation");
                }
                SubscriberFinder.methodCache.put(subscriberClass, subscriberMethods);
            }
            // Subscribing under the eventBus monitor adds this obj's whole method list as one
            // block with respect to other code locking the same instance.
            synchronized (eventBus) {
                for (SubscriberMethod subscriberMethod : subscriberMethods) {
                    eventBus.subscribe(obj, subscriberMethod);
                }
            }
        } catch (Throwable t) {
            (new String[1])[0] = t.toString();
        }
    }

    /**
     * Any Throwable that escapes post is caught here and is not rethrown.
     */
    public static void postEvent(Object event) {
        try {
            EventBusCore.getDefault().post(event);
        } catch (Throwable t) {
            (new String[1])[0] = t.toString();
        }
    }

    public static void unregister(Object subscriber) {
        try {
            EventBusCore.getDefault().unregister(subscriber);
        } catch (Throwable t) {
            (new String[1])[0] = t.toString();
        }
    }
}
