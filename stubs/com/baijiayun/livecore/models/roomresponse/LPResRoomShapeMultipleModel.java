/* Stand-in for the live SDK's room message about the shapes of one page of a document. */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPShapeModel;

import java.util.ArrayList;
import java.util.List;

public class LPResRoomShapeMultipleModel {
    public String docId;
    public int page;
    public List<LPShapeModel> shapeList = new ArrayList<>();
}
