/* Stand-in for the live SDK's room message: a document was added. */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDocumentModel;

public class LPResRoomDocAddModel {
    public LPDocumentModel doc;
}
