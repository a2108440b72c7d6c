/* Stand-in for the live SDK's room entry listener. */
package com.baijiayun.livecore.listener;

import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;

public interface LPLaunchListener {
    void onLaunchSteps(int step, int totalStep);

    void onLaunchSuccess(LiveRoom room);

    void onLaunchError(LPError error);
}
