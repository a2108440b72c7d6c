/* Stand-in for the live SDK's video view: the RTC SDK's player view. */
package com.baijiayun.livecore.wrapper.impl;

import android.content.Context;

import com.baijiayun.bjyrtcsdk.VideoPlayer;

public class LPVideoView extends VideoPlayer {

    public LPVideoView(Context context) {
        super(context);
    }
}
