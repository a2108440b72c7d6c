/*
 * Stand-in for the live SDK's room as one client holds it. Its server is {@link LPRoomServer}, in
 * this process: what a client sends reaches every client of the same room id.
 */
package com.baijiayun.livecore.context;

import android.content.Context;

import com.baijiayun.livecore.models.LPAnnouncementModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.viewmodels.impl.LPChatViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPOnlineUserViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPSpeakQueueViewModel;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;
import com.baijiayun.livecore.wrapper.LPPlayer;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

public class LiveRoom implements LPSDKContext {
    private final LPRoomServer server;
    private final LPUserModel currentUser;
    private final ShapeVM shapeVM;
    private final LPDocListViewModel docListVM;
    private final LPOnlineUserViewModel onlineUserVM;
    private final LPChatViewModel chatVM;
    private final LPSpeakQueueViewModel speakQueueVM;
    private final LPPlayer player;
    private final BehaviorSubject<LPAnnouncementModel> announcement = BehaviorSubject.create();
    private final PublishSubject<Integer> loginConflict = PublishSubject.create();

    private LiveRoom(Context context, long roomId, LPUserModel currentUser) {
        this.currentUser = currentUser;
        server = LPRoomServer.of(roomId);
        shapeVM = new ShapeVM(server);
        docListVM = new LPDocListViewModel(this, server);
        onlineUserVM = new LPOnlineUserViewModel(this);
        chatVM = new LPChatViewModel(this, server);
        speakQueueVM = new LPSpeakQueueViewModel(server, "local://" + roomId);
        player = new LPPlayer(context, roomId, currentUser.userId);
    }

    public static LiveRoom enter(Context context, long roomId, LPUserModel user) {
        LiveRoom room = new LiveRoom(context, roomId, user);
        room.server.enter(room);
        return room;
    }

    @Override
    public LPUserModel getTeacherUser() {
        LiveRoom teacher = server.clientOf(LPConstants.LPUserType.Teacher);
        return teacher == null ? null : teacher.currentUser;
    }

    @Override
    public LPUserModel getCurrentUser() {
        return currentUser;
    }

    public ShapeVM getShapeVM() {
        return shapeVM;
    }

    public LPDocListViewModel getDocListVM() {
        return docListVM;
    }

    public LPOnlineUserViewModel getOnlineUserVM() {
        return onlineUserVM;
    }

    public Observable<Integer> getObservableOfUserNumberChange() {
        return onlineUserVM.getObservableOfOnlineUser().map(users -> users.size());
    }

    public LPChatViewModel getChatVM() {
        return chatVM;
    }

    public LPSpeakQueueViewModel getSpeakQueueVM() {
        return speakQueueVM;
    }

    public LPPlayer getPlayer() {
        return player;
    }

    /** The local room raises no errors of its own: it has no network to lose. */
    public void setOnLiveRoomListener(OnLiveRoomListener listener) {
    }

    /** Class start and end are the teacher's calls, which no client here makes. */
    public Observable<Integer> getObservableOfClassStart() {
        return Observable.never();
    }

    public Observable<Integer> getObservableOfClassEnd() {
        return Observable.never();
    }

    public Observable<Integer> getObservableOfLoginConflict() {
        return loginConflict;
    }

    void onLoginConflict() {
        loginConflict.onNext(0);
        release();
    }

    /** Asks the room server for the room's announcement. */
    public void requestAnnouncement() {
        announcement.onNext(server.announcement);
    }

    /** The teacher's call: the room server keeps the announcement and hands it to every client. */
    public void changeAnnouncement(String content, String link) {
        server.announcement = new LPAnnouncementModel(content, link);
        server.broadcast(room -> room.announcement.onNext(server.announcement));
    }

    public Observable<LPAnnouncementModel> getObservableOfAnnouncementChange() {
        return announcement;
    }

    public void quitRoom() {
        server.quit(this);
        release();
    }

    private void release() {
        docListVM.destroy();
        onlineUserVM.destroy();
        player.release();
    }
}
