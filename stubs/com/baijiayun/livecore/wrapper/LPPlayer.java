/*
 * Stand-in for the live SDK's media player of a room: it joins the room's RTC through BJYRtcAdapter
 * (over the local SFU of the stand-in bjyrtcsdk) and plays a user's camera into a view.
 */
package com.baijiayun.livecore.wrapper;

import android.content.Context;
import android.util.Log;

import com.baijiayun.bjyrtcengine.BJYRtcAdapter;
import com.baijiayun.bjyrtcengine.BJYRtcEngine;
import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcErrors;
import com.baijiayun.livecore.wrapper.impl.LPVideoView;

import java.util.HashMap;
import java.util.Map;

public class LPPlayer {
    private static final String TAG = "LPPlayer";
    private final BJYRtcAdapter adapter;

    public LPPlayer(Context context, long roomId, String userId) {
        adapter = new BJYRtcAdapter(context);
        adapter.initEngine(new HashMap<>());
        adapter.setRtcEngineObserver(new BJYRtcEventObserver() {
            @Override
            public void onOccurError(BJYRtcErrors error) {
                Log.w(TAG, "rtc error " + error);
            }

            @Override
            public void onVideoPreviewStateChanged_BJY(BJYRtcCommon.BJYStateCode state, Object value) {
            }
        });
        Map<String, Object> config = new HashMap<>();
        config.put("token", roomId + ":" + userId);
        config.put("uid", userId);
        config.put("bjy_signal_server", "local://" + roomId);
        adapter.joinRoom(config);
    }

    /** Plays the user's camera in the view (camera session 0), as far as the user publishes one. */
    public void playVideo(String userId, LPVideoView view) {
        BJYRtcEngine.BJYVideoCanvas canvas = new BJYRtcEngine.BJYVideoCanvas();
        canvas.mSurfaceView = view;
        adapter.subscribe(userId, 0);
        adapter.play(userId, canvas, 0);
    }

    /** Stops receiving the user's audio and video. */
    public void playAVClose(String userId) {
        adapter.unsubscribe(userId, 0);
    }

    public void release() {
        adapter.dispose();
    }
}
