/* Stand-in for the live SDK's room message: where an animated document now stands. */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDocumentModel;

public class LPResRoomDocUpdateModel {
    public String docId;
    public LPDocumentModel.ExtraModel docUpdateExtraModel;
}
