package com.baijiayun.bjyrtcengine.Defines;

/** Stand-in for BaiJiaYun's RTC engine constants. */
public class BJYRtcCommon {

    public enum BJYStateCode {BJY_PREVIEW_ACCEPTED, BJY_PREVIEW_AFTER_SWITCH}
}
