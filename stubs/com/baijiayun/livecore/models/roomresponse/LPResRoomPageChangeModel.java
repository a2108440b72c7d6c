package com.baijiayun.livecore.models.roomresponse;

/** Stand-in for the live SDK's room message: the page shown changed (page within the document). */
public class LPResRoomPageChangeModel {
    public String docId;
    public int page;
}
