/*
 * Stand-in for the live SDK's whiteboard channel of a room. A client sends a page's shapes to the
 * room server, which keeps them by document and page, gives each new shape its id and hands the
 * change on to every client's receivers; a client asks for a page's shapes when it shows the page.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPRoomServer;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShapeVM {
    private final LPRoomServer server;
    private final List<LPShapeReceiverListener> receivers = new CopyOnWriteArrayList<>();

    public ShapeVM(LPRoomServer server) {
        this.server = server;
    }

    public void addShapeReceiverListener(LPShapeReceiverListener listener) {
        receivers.add(listener);
    }

    public void removeShapeReceiverListener(LPShapeReceiverListener listener) {
        receivers.remove(listener);
    }

    public void sendShapeAdd(String docId, int page, LPShapeModel shape) {
        shape.id = server.newId();
        server.shapesOf(docId, page).add(shape);
        LPResRoomShapeSingleModel model = new LPResRoomShapeSingleModel();
        model.docId = docId;
        model.page = page;
        model.shape = shape;
        server.broadcast(room -> {
            for (LPShapeReceiverListener l : room.getShapeVM().receivers) {
                l.onShapeAdd(model);
            }
        });
    }

    /** Shapes changed (moved, resized, the laser point): kept by id, and listed to every client. */
    public void sendShapeUpdate(String docId, int page, List<LPShapeModel> shapes) {
        List<LPShapeModel> kept = server.shapesOf(docId, page);
        for (LPShapeModel shape : shapes) {
            for (int i = 0; i < kept.size(); i++) {
                if (kept.get(i).id.equals(shape.id)) {
                    kept.set(i, shape);
                }
            }
        }
        server.broadcast(room -> {
            for (LPShapeReceiverListener l : room.getShapeVM().receivers) {
                l.onShapeAll(multiple(docId, page, shapes));
            }
        });
    }

    /** Deletes the shapes of the ids, one or several joined by commas. */
    public void sendShapeDel(String docId, int page, String shapeIds) {
        List<String> ids = Arrays.asList(shapeIds.split(","));
        server.shapesOf(docId, page).removeIf(shape -> ids.contains(shape.id));
        server.broadcast(room -> {
            for (LPShapeReceiverListener l : room.getShapeVM().receivers) {
                l.onShapeDel(del(docId, page, shapeIds));
            }
        });
    }

    public void sendShapeDelAll(String docId, int page) {
        server.shapesOf(docId, page).clear();
        server.broadcast(room -> {
            for (LPShapeReceiverListener l : room.getShapeVM().receivers) {
                l.onShapeDelAll(del(docId, page, null));
            }
        });
    }

    /** The room answers this client with every shape of the page, in the order they were added. */
    public void requestPageAllShapes(String docId, int page) {
        for (LPShapeReceiverListener l : receivers) {
            l.onShapeAppend(multiple(docId, page, server.shapesOf(docId, page)));
        }
    }

    private static LPResRoomShapeMultipleModel multiple(String docId, int page, List<LPShapeModel> shapes) {
        LPResRoomShapeMultipleModel model = new LPResRoomShapeMultipleModel();
        model.docId = docId;
        model.page = page;
        model.shapeList = new ArrayList<>(shapes);
        return model;
    }

    private static LPResRoomShapeDelModel del(String docId, int page, String shapeIds) {
        LPResRoomShapeDelModel model = new LPResRoomShapeDelModel();
        model.docId = docId;
        model.page = page;
        model.shapeId = shapeIds;
        return model;
    }

    public interface LPShapeReceiverListener {
        void onShapeAdd(LPResRoomShapeSingleModel model);

        void onShapeAll(LPResRoomShapeMultipleModel model);

        void onShapeDelAll(LPResRoomShapeDelModel model);

        void onShapeDel(LPResRoomShapeDelModel model);

        void onShapeAppend(LPResRoomShapeMultipleModel model);

        void onStateChanged(boolean value);
    }
}
