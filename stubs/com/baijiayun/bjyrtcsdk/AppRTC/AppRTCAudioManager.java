/* Stand-in for the RTC SDK's audio routing: the devices a call's sound can go to. */
package com.baijiayun.bjyrtcsdk.AppRTC;

public class AppRTCAudioManager {

    public enum AudioDevice {SPEAKER_PHONE, EARPIECE}
}
