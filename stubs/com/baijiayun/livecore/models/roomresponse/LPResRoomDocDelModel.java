package com.baijiayun.livecore.models.roomresponse;

/** Stand-in for the live SDK's room message: a document was deleted. */
public class LPResRoomDocDelModel {
    public String docId;
}
