/* Stand-in for the live SDK's room error listener. */
package com.baijiayun.livecore.context;

public interface OnLiveRoomListener {
    void onError(LPError error);
}
