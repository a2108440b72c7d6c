/* Stand-in for the live SDK's room message about the shapes of one page of a document. */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPShapeModel;

public class LPResRoomShapeSingleModel {
    public String docId;
    public int page;
    public LPShapeModel shape;
}
