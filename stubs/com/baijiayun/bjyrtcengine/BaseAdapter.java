/* Stand-in for BaiJiaYun's RTC engine adapter base: the state and the calls every adapter has. */
package com.baijiayun.bjyrtcengine;

import java.util.Map;

public abstract class BaseAdapter {
    protected String mToken;
    protected String mLocalUserId;
    protected String mToken2 = "";
    protected String mScreenToken = "";
    protected String mScreenToken2 = "";
    protected String mFileToken = "";
    protected BJYRtcEventObserver mObserver;
    protected int mVideoLevel;
    protected boolean mSelfPublished;
    protected VideoResolution videoResolution = new VideoResolution();
    protected boolean isVideoCapturing;
    protected boolean isAudioCapturing;
    protected boolean bFrontCamera = true;

    public static class VideoResolution {
        public int width;
        public int height;
    }

    public abstract boolean initEngine(Map<String, Object> config);

    public abstract String getSdkVersion();

    public abstract void dispose();

    public abstract boolean isH264VideoCodecSupported();

    public abstract int joinRoom(Map<String, Object> config);

    public abstract void leaveRoom();

    public abstract void publish(boolean publishAudio, boolean publishVideo);

    public abstract void unpublish();

    public abstract boolean getRemoteStreamStatus(String uid);

    public abstract void subscribe(String regionId, int sessionType);

    public abstract void unsubscribe(String regionId, int sessionType);

    public abstract void play(String regionId, BJYRtcEngine.BJYVideoCanvas canvas, int sessionType);

    public abstract int muteLocalMic(boolean mute);

    public abstract int muteLocalCamera(boolean mute);

    public abstract int enableSpeakerphone(boolean enable);

    public abstract int switchCamera();

    public abstract void setRtcEngineObserver(BJYRtcEventObserver observer);

    public abstract void startPreview(BJYRtcEngine.BJYVideoCanvas canvas);

    public abstract void stopPreview();

    public abstract BJYRtcEngine.BJYVideoCanvas createVideoCanvas();

    public abstract void muteRemoteAudio(String uid, boolean mute, int sessionType);

    public abstract void muteRemoteVideo(String uid, int sessionType);

    public abstract void unmuteRemoteVideo(String uid, BJYRtcEngine.BJYVideoCanvas canvas, int sessionType);

    public abstract void muteAllRemoteAudio(boolean mute);

    public abstract void muteAllRemoteVideo(boolean mute);

    public abstract int enableMultiStreamMode(boolean enable);

    public abstract void changeVideoResolutionByLevel(int videoLevel);
}
