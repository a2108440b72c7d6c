/*
 * Stand-in for the RTC SDK's own camera and microphone stream. The camera is a device not rebuilt:
 * the stream holds its settings and state, and is accepted as soon as it starts.
 */
package com.baijiayun.bjyrtcsdk.Stream;

import com.baijiayun.bjyrtcsdk.Common.Errors;
import com.baijiayun.bjyrtcsdk.VideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class LocalStream {
    private final List<StreamObserver> observers = new ArrayList<>();
    private CameraFacing facing;
    private boolean initialized;
    public boolean videoOn;
    public int width;
    public int height;
    public int maxFramerate;
    public VideoPlayer player;

    public LocalStream(boolean video, int maxFramerate, int width, int height, CameraFacing facing) {
        this.videoOn = video;
        this.maxFramerate = maxFramerate;
        this.width = width;
        this.height = height;
        this.facing = facing;
    }

    public void addObserver(StreamObserver observer) {
        observers.add(observer);
    }

    public void init() {
        initialized = true;
        for (StreamObserver o : observers) {
            o.accepted();
        }
    }

    public boolean isInitialize() {
        return initialized;
    }

    public void stop() {
        player = null;
    }

    public void release() {
        initialized = false;
    }

    public void play(VideoPlayer player) {
        this.player = player;
    }

    public void disableVideo() {
        videoOn = false;
    }

    public void enableVideo() {
        videoOn = true;
    }

    public void switchCamera() {
        facing = facing == CameraFacing.FRONT ? CameraFacing.BACK : CameraFacing.FRONT;
        for (StreamObserver o : observers) {
            o.afterSwitch(facing == CameraFacing.FRONT);
        }
    }

    public void changeCapture(int width, int height, int maxFramerate) {
        this.width = width;
        this.height = height;
        this.maxFramerate = maxFramerate;
    }

    public enum CameraFacing {FRONT, BACK}

    public interface StreamObserver {
        void afterSwitch(boolean frontCamera);

        void error(Errors err);

        void accepted();
    }
}
