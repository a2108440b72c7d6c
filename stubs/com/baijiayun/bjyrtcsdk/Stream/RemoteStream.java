/* Stand-in for the RTC SDK's stream of another user, as subscribed from the local SFU. */
package com.baijiayun.bjyrtcsdk.Stream;

import com.baijiayun.bjyrtcsdk.VideoPlayer;

public class RemoteStream {
    public final LocalStream source;
    public boolean audioOn = true;
    public boolean videoOn = true;
    public VideoPlayer player;

    public RemoteStream(LocalStream source) {
        this.source = source;
    }

    public void play(VideoPlayer player) {
        this.player = player;
    }

    public void play(VideoPlayer player, boolean enableVideo) {
        this.player = player;
        videoOn = enableVideo;
    }

    public void disableAudio() {
        audioOn = false;
    }

    public void enableAudio() {
        audioOn = true;
    }

    public void disableVideo() {
        videoOn = false;
    }

    public void enableVideo() {
        videoOn = true;
    }
}
