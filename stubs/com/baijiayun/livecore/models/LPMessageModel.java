/* Stand-in for the live SDK's chat message. */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.imodels.IUserModel;

public class LPMessageModel {
    private final IUserModel from;
    private final String content;

    public LPMessageModel(IUserModel from, String content) {
        this.from = from;
        this.content = content;
    }

    public IUserModel getFrom() {
        return from;
    }

    public String getContent() {
        return content;
    }
}
