/* Stand-in for the Xiaomi push SDK's message (not served): the extra key-value pairs the sender attached. */
package com.xiaomi.mipush.sdk;

import java.util.Map;

public class MiPushMessage {

    private final Map<String, String> extra;

    public MiPushMessage(Map<String, String> extra) {
        this.extra = extra;
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
