/* Stand-in for the live SDK's room message about the shapes of one page of a document. */
package com.baijiayun.livecore.models.roomresponse;

public class LPResRoomShapeDelModel {
    public String docId;
    public int page;
    /** One id, or several joined by commas. */
    public String shapeId;
}
