/*
 * Stand-in for the JPush SDK (not served; its push service can't be had here): the tags and the alias
 * the app gives for the device are kept, in memory, as the push service would keep them.
 */
package cn.jpush.android.api;

import android.content.Context;
import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

    private static Set<String> tags = new HashSet<>();
    private static String alias = "";

    public static void setTags(Context context, int sequence, Set<String> tags) {
        // Tags and alias are only held in memory here; unlike JPush, no result reaches a
        // JPushMessageReceiver.
        JPushInterface.tags = new HashSet<>(tags);
    }

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }
}
