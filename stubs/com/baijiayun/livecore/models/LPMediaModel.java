/* Stand-in for the live SDK's media of a user who speaks: whose, and whether video and audio are on. */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.imodels.IUserModel;

public class LPMediaModel {
    private final IUserModel user;
    private final boolean videoOn;
    private final boolean audioOn;

    public LPMediaModel(IUserModel user, boolean videoOn, boolean audioOn) {
        this.user = user;
        this.videoOn = videoOn;
        this.audioOn = audioOn;
    }

    public IUserModel getUser() {
        return user;
    }

    public boolean isVideoOn() {
        return videoOn;
    }

    public boolean isAudioOn() {
        return audioOn;
    }
}
