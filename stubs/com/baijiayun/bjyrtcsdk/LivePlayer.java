/*
 * Stand-in for the RTC SDK's player: it makes the local streams and routes the call's sound through
 * the platform's AudioManager. Codecs and cameras are not rebuilt: their settings change nothing.
 */
package com.baijiayun.bjyrtcsdk;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import com.baijiayun.bjyrtcsdk.AppRTC.AppRTCAudioManager;
import com.baijiayun.bjyrtcsdk.Common.VideoLevelInfo;
import com.baijiayun.bjyrtcsdk.Stream.LocalStream;

public class LivePlayer {
    /** The video levels: low, standard, high. */
    private static final VideoLevelInfo[] LEVELS = {
            new VideoLevelInfo(320, 240, 15), new VideoLevelInfo(640, 480, 15), new VideoLevelInfo(1280, 720, 15)};
    private final AudioManager audioManager;
    private AppRTCAudioManager.AudioDevice audioDevice = AppRTCAudioManager.AudioDevice.EARPIECE;

    public LivePlayer(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setEnableHWAcceleration(boolean enable) {
    }

    public void init() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    public void release() {
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * A fixed text in this stub, not the SDK's version.
     */
    public String getVersion() {
        return "stand-in";
    }

    /** Whether the device has an H.264 encoder. */
    public boolean isH264HwEncodeSupported() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder()) {
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase("video/avc")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void setVideoCodec(CodecSupported codec) {
    }

    public LocalStream createStream(boolean audio, boolean video, int maxFramerate, VideoFormat format,
                                    LocalStream.CameraFacing facing) {
        return new LocalStream(video, maxFramerate, format.width, format.height, facing);
    }

    public LocalStream createStream(boolean audio, boolean video, int maxFramerate, int width, int height,
                                    LocalStream.CameraFacing facing) {
        return new LocalStream(video, maxFramerate, width, height, facing);
    }

    public VideoLevelInfo getVideoLevelInfo(int level) {
        return level >= 0 && level < LEVELS.length ? LEVELS[level] : null;
    }

    public void setVideoLevel(int level) {
    }

    public void setMicrophoneMute(boolean mute) {
        audioManager.setMicrophoneMute(mute);
    }

    public AppRTCAudioManager.AudioDevice getSelectedAudioDevice() {
        return audioDevice;
    }

    public void setAudioDevice(AppRTCAudioManager.AudioDevice device) {
        audioDevice = device;
        audioManager.setSpeakerphoneOn(device == AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
    }

    public void initVideoPlayer(VideoPlayer player) {
    }

    public void setSimulcastEnabled(boolean enable) {
    }

    public enum CodecSupported {VP8, H264, VP9}

    public static class VideoFormat {
        public int width;
        public int height;
    }
}
