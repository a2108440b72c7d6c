/* Stand-in for the live SDK's room message: the page shown changed (page within the document). */
package com.baijiayun.livecore.models.roomresponse;

public class LPResRoomPageChangeModel {
    public String docId;
    public int page;
}
