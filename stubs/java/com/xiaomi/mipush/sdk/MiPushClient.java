// Stand-in for the Xiaomi push SDK's MiPushClient: keeps the topics subscribed in this process;
// no push server is reached.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MiPushClient {

    private static final Set<String> topics = new LinkedHashSet<String>();

    public static synchronized void subscribe(Context context, String topic, String category) {
        topics.add(topic);
    }

    public static synchronized void unsubscribe(Context context, String topic, String category) {
        topics.remove(topic);
    }

    public static synchronized List<String> getAllTopic(Context context) {
        return new ArrayList<String>(topics);
    }

    public static synchronized void unregisterPush(Context context) {
        topics.clear();
    }
}
