/* Stand-in for the RTC SDK's error of a stream. */
package com.baijiayun.bjyrtcsdk.Common;

public class Errors {
    public int num;
    public String message;
    public int remoteNum;
}
