/* Stand-in for the live SDK's user of a room. */
package com.baijiayun.livecore.models.imodels;

import com.baijiayun.livecore.context.LPConstants;

public interface IUserModel {

    String getUserId();

    String getName();

    String getAvatar();

    LPConstants.LPUserType getType();
}
