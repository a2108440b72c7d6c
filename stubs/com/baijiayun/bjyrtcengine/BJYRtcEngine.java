/* Stand-in for BaiJiaYun's RTC engine: only its video canvas, the view a stream plays in. */
package com.baijiayun.bjyrtcengine;

import android.view.SurfaceView;

public class BJYRtcEngine {

    public static class BJYVideoCanvas {
        public SurfaceView mSurfaceView;
    }
}
