/* Stand-in for the live SDK's room context: who is in the room as teacher and as this user. */
package com.baijiayun.livecore.context;

import com.baijiayun.livecore.models.LPUserModel;

public interface LPSDKContext {

    LPUserModel getTeacherUser();

    LPUserModel getCurrentUser();
}
