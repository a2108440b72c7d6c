/* Stand-in for the live SDK's room message: every document, and the page shown. */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDocumentModel;

import java.util.List;

public class LPResRoomDocAllModel {
    public List<LPDocumentModel> docList;
    public String docId;
    public int page;
}
