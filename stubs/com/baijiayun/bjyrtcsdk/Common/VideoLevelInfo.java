/* Stand-in for the RTC SDK's video level: size and frame rate. */
package com.baijiayun.bjyrtcsdk.Common;

public class VideoLevelInfo {
    public int width;
    public int height;
    public int maxFramerate;

    public VideoLevelInfo(int width, int height, int maxFramerate) {
        this.width = width;
        this.height = height;
        this.maxFramerate = maxFramerate;
    }
}
