/* Stand-in for the live SDK's chat of a room: the room server keeps the messages and hands each to every client. */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPRoomServer;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPMessageModel;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

public class LPChatViewModel {
    private final LPSDKContext context;
    private final LPRoomServer server;
    private final PublishSubject<LPMessageModel> received = PublishSubject.create();
    private final BehaviorSubject<List<LPMessageModel>> messages;

    public LPChatViewModel(LPSDKContext context, LPRoomServer server) {
        this.context = context;
        this.server = server;
        messages = BehaviorSubject.createDefault(new ArrayList<>(server.messages));
    }

    public void sendMessage(String content) {
        LPMessageModel message = new LPMessageModel(context.getCurrentUser(), content);
        server.messages.add(message);
        server.broadcast(room -> room.getChatVM().receive(message));
    }

    private void receive(LPMessageModel message) {
        List<LPMessageModel> list = new ArrayList<>(messages.getValue());
        list.add(message);
        messages.onNext(list);
        received.onNext(message);
    }

    public Observable<LPMessageModel> getObservableOfReceiveMessage() {
        return received;
    }

    public Observable<List<LPMessageModel>> getObservableOfNotifyDataChange() {
        return messages;
    }
}
