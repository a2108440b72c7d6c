/*
 * Stand-in for the live SDK's entry: enters a room of the room server held in this process. The
 * real SDK has BaiJiaYun's server check the sign; no one here can.
 */
package com.baijiayun.livecore;

import android.content.Context;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.LPUserModel;

public class LiveSDK {

    public static void enterRoom(Context context, long roomId, String userId, String userName,
                                 LPConstants.LPUserType type, String avatar, String sign, LPLaunchListener listener) {
        LiveRoom room = LiveRoom.enter(context, roomId, new LPUserModel(userId, userName, avatar, type));
        listener.onLaunchSteps(1, 1);
        listener.onLaunchSuccess(room);
    }
}
