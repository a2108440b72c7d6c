/* Stand-in for the BokeCC live SDK's start-up (not served; BokeCC's live servers can't be had here): keeps the application. */
package com.bokecc.sdk.mobile.live;

import android.app.Application;

public class DWLiveEngine {

    private static Application application;

    public static void init(Application application, boolean isDebug) {
        DWLiveEngine.application = application;
    }
}
