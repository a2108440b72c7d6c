/*
 * Stand-in for the live SDK's document list of a room: the room's documents flattened to one
 * entry a page (kept by DocListUpdater from the room's messages), and the index of the page shown.
 * On entry the room server sends every document; a change sent by a client reaches every client.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPRoomServer;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAddModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAllModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocUpdateModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomPageChangeModel;
import com.baijiayun.livecore.utils.LPKVOSubject;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public class LPDocListViewModel {
    private final LPRoomServer server;
    private final LPKVOSubject<List<DocModel>> docList = new LPKVOSubject<>(new ArrayList<>());
    private final LPKVOSubject<Integer> page = new LPKVOSubject<>(0);
    private final DocListUpdater updater;

    public LPDocListViewModel(LPSDKContext context, LPRoomServer server) {
        this.server = server;
        updater = new DocListUpdater(context, docList, page, new LPKVOSubject<>(null));
        LPResRoomDocAllModel all = new LPResRoomDocAllModel();
        all.docList = new ArrayList<>(server.docs);
        all.docId = server.docId;
        all.page = server.page;
        updater.enqueueDocAll(all);
    }

    public Observable<List<DocModel>> getObservableOfDocListChanged() {
        return docList.newObservableOfParameterChanged();
    }

    public Observable<Integer> getObservableOfDocPageIndex() {
        return page.newObservableOfParameterChanged();
    }

    public void addDocument(LPDocumentModel doc) {
        server.docs.add(doc);
        LPResRoomDocAddModel model = new LPResRoomDocAddModel();
        model.doc = doc;
        server.broadcast(room -> room.getDocListVM().updater.enqueueDocAdd(model));
    }

    public void deleteDocument(String docId) {
        server.docs.removeIf(doc -> doc.id.equals(docId));
        LPResRoomDocDelModel model = new LPResRoomDocDelModel();
        model.docId = docId;
        server.broadcast(room -> room.getDocListVM().updater.enqueueDocDelete(model));
    }

    /** Where an animated document now stands. */
    public void updateDocument(String docId, LPDocumentModel.ExtraModel extra) {
        LPResRoomDocUpdateModel model = new LPResRoomDocUpdateModel();
        model.docId = docId;
        model.docUpdateExtraModel = extra;
        server.broadcast(room -> room.getDocListVM().updater.enqueueDocUpdate(model));
    }

    /** Shows a page, counted within its document. */
    public void changePage(String docId, int page) {
        server.docId = docId;
        server.page = page;
        LPResRoomPageChangeModel model = new LPResRoomPageChangeModel();
        model.docId = docId;
        model.page = page;
        server.broadcast(room -> room.getDocListVM().updater.enqueuePageChange(model));
    }

    public void destroy() {
        updater.interruptThread();
    }

    /** One page of a document; page is its index in the whole list, index its index in the document. */
    public static class DocModel {
        public String docId;
        public String number;
        public String name;
        public int page;
        public int index;
        public int width;
        public int height;
        public String pptUrl;
        public LPDocumentModel.ExtraModel docExtraModel;
        public String ext;
        public String url;
    }
}
