// Stand-in for the push SDK's event bus internals (not served): finds a class's subscriber methods, the public
// one-argument methods named onEvent, walking up its superclasses.
package com.getui.gtc.event.eventbus;

import com.getui.gtc.event.eventbus.info.NodeProvider;
import com.getui.gtc.event.eventbus.info.SubscriberNode;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SubscriberFinder {
    public static final Map<Class<?>, List<SubscriberMethod>> methodCache = new ConcurrentHashMap<Class<?>, List<SubscriberMethod>>();
    public boolean ignoreGeneratedIndex = true;
    public List<NodeProvider> nodeProviders;

    public static FindState prepareFindState() {
        return new FindState();
    }

    public static List<SubscriberMethod> getMethodsAndRelease(FindState findState) {
        return new ArrayList<SubscriberMethod>(findState.subscriberMethods);
    }

    public void findUsingReflectionInSingleClass(FindState findState) {
        for (Method method : findState.clazz.getDeclaredMethods()) {
            Class<?>[] parameterTypes = method.getParameterTypes();
            if (method.getName().equals("onEvent") && Modifier.isPublic(method.getModifiers()) && parameterTypes.length == 1
                    && findState.checkAdd(method, parameterTypes[0])) {
                findState.subscriberMethods.add(new SubscriberMethod(method, parameterTypes[0]));
            }
        }
    }

    public static class FindState {
        public final List<SubscriberMethod> subscriberMethods = new ArrayList<SubscriberMethod>();
        private final Set<String> signatures = new HashSet<String>();
        public Class<?> clazz;
        public SubscriberNode subscriberNode;

        public void initForSubscriber(Class<?> subscriberClass) {
            clazz = subscriberClass;
            subscriberNode = null;
        }

        /** False when a subclass already has a method for this event type. */
        public boolean checkAdd(Method method, Class<?> eventType) {
            return signatures.add(method.getName() + ">" + eventType.getName());
        }

        public void moveToSuperclass() {
            clazz = clazz.getSuperclass();
            if (clazz != null && (clazz.getName().startsWith("java.") || clazz.getName().startsWith("android."))) {
                clazz = null;
            }
        }
    }
}
