/*
 * Stand-in for Umeng share (not served; the platforms' apps it hands shares to can't be had here). A real
 * share comes back from the platform's app through onActivityResult; the stand-in's shares answer at once
 * (see ShareAction), so there is nothing to hand on here.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static final UMShareAPI instance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
