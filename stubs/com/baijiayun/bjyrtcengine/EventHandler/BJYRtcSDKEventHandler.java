/*
 * Stand-in for BaiJiaYun's RTC session event handler: a remote stream that a session subscribed to
 * (or lost) reaches the adapter; the user's own stream is not taken as a remote one.
 */
package com.baijiayun.bjyrtcengine.EventHandler;

import com.baijiayun.bjyrtcengine.BJYRtcAdapter;
import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcsdk.Common.Enums;
import com.baijiayun.bjyrtcsdk.SFUSession;
import com.baijiayun.bjyrtcsdk.Stream.RemoteStream;

public class BJYRtcSDKEventHandler implements SFUSession.SFUSessionObserver {
    private final BJYRtcAdapter adapter;
    private String localUserId;

    public BJYRtcSDKEventHandler(BJYRtcAdapter adapter) {
        this.adapter = adapter;
    }

    public void setLocalUserId(String localUserId) {
        this.localUserId = localUserId;
    }

    /** The local SFU reports no events to the engine beyond the streams. */
    public void setRtcEngineObserver(BJYRtcEventObserver observer) {
    }

    @Override
    public void onRemoteStream(String regionId, RemoteStream stream, Enums.BJYSessionType sessionType) {
        if (!regionId.equals(localUserId)) {
            adapter.updateBJYRemoteStream(regionId, stream, sessionType);
        }
    }
}
