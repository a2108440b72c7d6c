package com.baijiayun.bjyrtcsdk.Common;

/** Stand-in for the RTC SDK's settings. */
public class Configs {

    public enum SFUSessionState {DISPOSED}
}
