package com.baijiayun.bjyrtcsdk.AppRTC;

/** Stand-in for the RTC SDK's audio routing: the devices a call's sound can go to. */
public class AppRTCAudioManager {

    public enum AudioDevice {SPEAKER_PHONE, EARPIECE}
}
