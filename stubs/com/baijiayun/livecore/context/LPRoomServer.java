/*
 * Stand-in for BaiJiaYun's room server, held in this process: each room keeps its clients, its
 * documents and the page shown, each page's shapes, the chat and the announcement, and hands every message on to
 * its clients as the server broadcasts it.
 */
package com.baijiayun.livecore.context;

import com.baijiayun.livecore.models.LPAnnouncementModel;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.LPMessageModel;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.models.LPUserModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class LPRoomServer {
    private static final Map<Long, LPRoomServer> rooms = new HashMap<>();
    private final long roomId;
    private final List<LiveRoom> clients = new CopyOnWriteArrayList<>();
    private final Map<String, List<LPShapeModel>> shapes = new HashMap<>();
    public final List<LPDocumentModel> docs = new ArrayList<>();
    public final List<LPMessageModel> messages = new ArrayList<>();
    public String docId = "0";
    public LPAnnouncementModel announcement = new LPAnnouncementModel("", "");
    public int page;
    private int lastId;

    private LPRoomServer(long roomId) {
        this.roomId = roomId;
        LPDocumentModel whiteboard = new LPDocumentModel();
        whiteboard.id = "0";
        whiteboard.name = "白板";
        whiteboard.pageInfoModel = new LPDocumentModel.PageInfo();
        docs.add(whiteboard);
    }

    static synchronized LPRoomServer of(long roomId) {
        LPRoomServer server = rooms.get(roomId);
        if (server == null) {
            server = new LPRoomServer(roomId);
            rooms.put(roomId, server);
        }
        return server;
    }

    /** A client enters: a client of the same user is logged out, the others and it learn of each other. */
    void enter(LiveRoom room) {
        for (LiveRoom client : clients) {
            if (client.getCurrentUser().equals(room.getCurrentUser())) {
                clients.remove(client);
                client.onLoginConflict();
            }
        }
        clients.add(room);
        for (LiveRoom client : clients) {
            if (client != room) {
                client.getOnlineUserVM().onUserIn(room.getCurrentUser());
                room.getOnlineUserVM().onUserIn(client.getCurrentUser());
            }
        }
    }

    void quit(LiveRoom room) {
        if (!clients.remove(room)) {
            return;
        }
        broadcast(client -> client.getOnlineUserVM().onUserOut(room.getCurrentUser()));
        if (clients.isEmpty()) {
            synchronized (LPRoomServer.class) {
                rooms.remove(roomId);
            }
        }
    }

    public void broadcast(Consumer<LiveRoom> message) {
        for (LiveRoom client : clients) {
            message.accept(client);
        }
    }

    /** The user of a client in the room, or null. */
    public LPUserModel userOf(String userId) {
        for (LiveRoom client : clients) {
            if (client.getCurrentUser().userId.equals(userId)) {
                return client.getCurrentUser();
            }
        }
        return null;
    }

    LiveRoom clientOf(LPConstants.LPUserType type) {
        for (LiveRoom client : clients) {
            if (client.getCurrentUser().type == type) {
                return client;
            }
        }
        return null;
    }

    public List<LPShapeModel> shapesOf(String docId, int page) {
        String key = docId + "/" + page;
        if (!shapes.containsKey(key)) {
            shapes.put(key, new ArrayList<>());
        }
        return shapes.get(key);
    }

    public String newId() {
        return String.valueOf(++lastId);
    }
}
