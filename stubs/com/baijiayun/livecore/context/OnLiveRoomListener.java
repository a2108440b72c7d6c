package com.baijiayun.livecore.context;

/** Stand-in for the live SDK's room error listener. */
public interface OnLiveRoomListener {
    void onError(LPError error);
}
