/* Stand-in for the live SDK's user model; one user is one user id. */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.imodels.IUserModel;

public class LPUserModel implements IUserModel {
    public String userId;
    public String name;
    public String avatar;
    public LPConstants.LPUserType type;

    public LPUserModel(String userId, String name, String avatar, LPConstants.LPUserType type) {
        this.userId = userId;
        this.name = name;
        this.avatar = avatar;
        this.type = type;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public LPConstants.LPUserType getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LPUserModel && userId.equals(((LPUserModel) o).userId);
    }

    @Override
    public int hashCode() {
        return userId.hashCode();
    }
}
