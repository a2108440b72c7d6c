/* Stand-in for the live SDK's JSON helper: the served Gson. */
package com.baijiayun.livecore.utils;

import com.google.gson.Gson;

public class LPJsonUtils {
    public static Gson gson = new Gson();
}
