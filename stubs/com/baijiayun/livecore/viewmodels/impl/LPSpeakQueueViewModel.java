package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.models.LPMediaModel;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Stand-in for the live SDK's speakers of a room. Cameras and microphones are devices not rebuilt
 * here: no client publishes media, so the room has no active speaker.
 */
public class LPSpeakQueueViewModel {
    private final BehaviorSubject<List<LPMediaModel>> activeUsers = BehaviorSubject.create();

    public void requestActiveUsers() {
        activeUsers.onNext(new ArrayList<>());
    }

    public Observable<List<LPMediaModel>> getObservableOfActiveUsers() {
        return activeUsers;
    }

    public Observable<LPMediaModel> getObservableOfMediaPublish() {
        return Observable.never();
    }
}
