/* Stand-in for the live SDK's room message: a document was deleted. */
package com.baijiayun.livecore.models.roomresponse;

public class LPResRoomDocDelModel {
    public String docId;
}
