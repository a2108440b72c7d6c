package com.baijiayun.livecore.context;

import com.baijiayun.livecore.models.LPUserModel;

/** Stand-in for the live SDK's room context: who is in the room as teacher and as this user. */
public interface LPSDKContext {

    LPUserModel getTeacherUser();

    LPUserModel getCurrentUser();
}
