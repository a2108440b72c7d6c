/* Stand-in for BaiJiaYun's RTC engine events: errors, and the local preview's state with its value. */
package com.baijiayun.bjyrtcengine;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcErrors;

public interface BJYRtcEventObserver {
    void onOccurError(BJYRtcErrors error);

    void onVideoPreviewStateChanged_BJY(BJYRtcCommon.BJYStateCode state, Object value);
}
