/* Stand-in for the RTC SDK's video view; a stream plays in it (the stream keeps its player). */
package com.baijiayun.bjyrtcsdk;

import android.content.Context;
import android.view.SurfaceView;

public class VideoPlayer extends SurfaceView {
    public boolean mirror;

    public VideoPlayer(Context context) {
        super(context);
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void release() {
        getHolder().getSurface().release();
    }
}
