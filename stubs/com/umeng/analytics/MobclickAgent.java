/* Stand-in for Umeng analytics (not served; its statistics servers can't be had here): the signed-in user is kept, in memory. */
package com.umeng.analytics;

public class MobclickAgent {

    private static String userId;

    public static void onProfileSignIn(String userId) {
        MobclickAgent.userId = userId;
    }
}
