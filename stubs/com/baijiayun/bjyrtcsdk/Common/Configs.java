/* Stand-in for the RTC SDK's settings. */
package com.baijiayun.bjyrtcsdk.Common;

public class Configs {

    public enum SFUSessionState {DISPOSED}
}
