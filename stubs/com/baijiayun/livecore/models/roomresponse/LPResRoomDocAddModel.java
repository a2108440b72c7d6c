package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDocumentModel;

/** Stand-in for the live SDK's room message: a document was added. */
public class LPResRoomDocAddModel {
    public LPDocumentModel doc;
}
