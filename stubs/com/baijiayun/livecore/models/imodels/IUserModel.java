package com.baijiayun.livecore.models.imodels;

import com.baijiayun.livecore.context.LPConstants;

/** Stand-in for the live SDK's user of a room. */
public interface IUserModel {

    String getUserId();

    String getName();

    String getAvatar();

    LPConstants.LPUserType getType();
}
