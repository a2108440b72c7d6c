/*
 * Stand-in for the Xiaomi push SDK's client (not served; the push service can't be had here): the topics
 * the device subscribes to are kept, in memory, as the push service would keep them.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import java.util.HashSet;
import java.util.Set;

public class MiPushClient {

    private static final Set<String> topics = new HashSet<>();

    public static synchronized void subscribe(Context context, String topic, String category) {
        // Unlike the SDK, no subscribe result follows.
        topics.add(topic);
    }
}
