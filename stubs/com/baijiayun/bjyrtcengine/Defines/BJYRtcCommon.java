/* Stand-in for BaiJiaYun's RTC engine constants. */
package com.baijiayun.bjyrtcengine.Defines;

public class BJYRtcCommon {

    public enum BJYStateCode {BJY_PREVIEW_ACCEPTED, BJY_PREVIEW_AFTER_SWITCH}
}
