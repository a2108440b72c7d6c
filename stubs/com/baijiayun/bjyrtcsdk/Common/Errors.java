package com.baijiayun.bjyrtcsdk.Common;

/** Stand-in for the RTC SDK's error of a stream. */
public class Errors {
    public int num;
    public String message;
    public int remoteNum;
}
