/*
 * Stand-in for the live SDK's speakers of a room: the users of the room who publish a camera stream
 * to the room's SFU (the stand-in bjyrtcsdk's, held in this process). A published stream carries its
 * microphone; whether its video is on is the stream's.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.bjyrtcsdk.Common.Enums;
import com.baijiayun.bjyrtcsdk.SFUSession;
import com.baijiayun.bjyrtcsdk.Stream.LocalStream;
import com.baijiayun.livecore.context.LPRoomServer;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPUserModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public class LPSpeakQueueViewModel {
    private final LPRoomServer server;
    private final String signalingURL;
    private final BehaviorSubject<List<LPMediaModel>> activeUsers = BehaviorSubject.create();

    public LPSpeakQueueViewModel(LPRoomServer server, String signalingURL) {
        this.server = server;
        this.signalingURL = signalingURL;
    }

    public void requestActiveUsers() {
        List<LPMediaModel> list = new ArrayList<>();
        for (String userId : SFUSession.published(signalingURL, Enums.BJYSessionType.BJY_SESSION_CAMERA_MASTER).keySet()) {
            if (server.userOf(userId) != null) {
                list.add(media(userId));
            }
        }
        activeUsers.onNext(list);
    }

    public Observable<List<LPMediaModel>> getObservableOfActiveUsers() {
        return activeUsers;
    }

    public Observable<LPMediaModel> getObservableOfMediaPublish() {
        return SFUSession.publishes(signalingURL, Enums.BJYSessionType.BJY_SESSION_CAMERA_MASTER)
                .filter(userId -> server.userOf(userId) != null).map(this::media);
    }

    private LPMediaModel media(String userId) {
        Map<String, LocalStream> streams = SFUSession.published(signalingURL, Enums.BJYSessionType.BJY_SESSION_CAMERA_MASTER);
        LPUserModel user = server.userOf(userId);
        return new LPMediaModel(user, streams.get(userId).videoOn, true);
    }
}
