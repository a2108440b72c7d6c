/* Stand-in for the RTC SDK's enums: the kinds of session a room has. */
package com.baijiayun.bjyrtcsdk.Common;

public class Enums {

    public enum BJYSessionType {
        BJY_SESSION_CAMERA_MASTER, BJY_SESSION_CAMERA_BACKUP, BJY_SESSION_SCREEN_MASTER, BJY_SESSION_SCREEN_BACKUP,
        BJY_SESSION_FILE_STREAM
    }
}
