/*
 * Stand-in for the RTC SDK's session with BaiJiaYun's SFU. The SFU is held in this process: for
 * each signalling server and kind of session it keeps the stream each user publishes; a subscriber
 * of that user receives it as a RemoteStream.
 */
package com.baijiayun.bjyrtcsdk;

import com.baijiayun.bjyrtcsdk.Common.Configs;
import com.baijiayun.bjyrtcsdk.Common.Enums;
import com.baijiayun.bjyrtcsdk.Exceptions.SessionConnectException;
import com.baijiayun.bjyrtcsdk.Stream.LocalStream;
import com.baijiayun.bjyrtcsdk.Stream.RemoteStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class SFUSession {
    private static final Map<String, Map<String, LocalStream>> published = new HashMap<>();
    private static final PublishSubject<String[]> publishes = PublishSubject.create();
    private final String userId;
    private final SFUSessionOptions options;
    private final List<SFUSessionObserver> observers = new ArrayList<>();
    private final List<SFUSessionJoinedObserver> joinedObservers = new ArrayList<>();
    private Enums.BJYSessionType sessionType;
    private Configs.SFUSessionState state;
    private String sessionId;

    public SFUSession(String token, String userId, SFUSessionOptions options, LivePlayer player) {
        this.userId = userId;
        this.options = options;
    }

    public void setSessionType(Enums.BJYSessionType sessionType) {
        this.sessionType = sessionType;
    }

    public void addObserver(SFUSessionObserver observer) {
        observers.add(observer);
    }

    public void addObserver(SFUSessionJoinedObserver observer) {
        joinedObservers.add(observer);
    }

    public void connect(int timeoutMs) throws SessionConnectException {
        if (state == Configs.SFUSessionState.DISPOSED) {
            throw new SessionConnectException("session disposed");
        }
        sessionId = userId + "@" + options.signalingURL + "/" + sessionType;
        for (SFUSessionJoinedObserver o : joinedObservers) {
            o.sfuJoined(sessionType);
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionState(Configs.SFUSessionState state) {
        this.state = state;
    }

    /** The local SFU keeps no timers (no keep-alive, no reconnect). */
    public void closeTimer() {
    }

    public void closePeer() {
        unpublish();
    }

    public void disconnect() {
        sessionId = null;
    }

    public void publish(LocalStream stream) {
        streams().put(userId, stream);
        publishes.onNext(new String[]{key(options.signalingURL, sessionType), userId});
    }

    public void unpublish() {
        streams().remove(userId);
    }

    /** Receives the stream that the user of regionId publishes in this kind of session, if any. */
    public void subscribe(String regionId) {
        LocalStream stream = streams().get(regionId);
        if (stream != null) {
            for (SFUSessionObserver o : observers) {
                o.onRemoteStream(regionId, new RemoteStream(stream), sessionType);
            }
        }
    }

    public void unsubscribe(String regionId) {
        for (SFUSessionObserver o : observers) {
            o.onRemoteStream(regionId, null, sessionType);
        }
    }

    /** The bit rate follows the video level; the local SFU has no link to measure. */
    public void updateBitrateRange() {
    }

    /** The streams that users publish in this kind of session through the signalling server, by user id. */
    public static Map<String, LocalStream> published(String signalingURL, Enums.BJYSessionType sessionType) {
        synchronized (published) {
            return new HashMap<>(streams(key(signalingURL, sessionType)));
        }
    }

    /** The user id of each stream published from now on in this kind of session through the signalling server. */
    public static Observable<String> publishes(String signalingURL, Enums.BJYSessionType sessionType) {
        String key = key(signalingURL, sessionType);
        return publishes.filter(p -> p[0].equals(key)).map(p -> p[1]);
    }

    private static String key(String signalingURL, Enums.BJYSessionType sessionType) {
        return signalingURL + "/" + sessionType;
    }

    private Map<String, LocalStream> streams() {
        return streams(key(options.signalingURL, sessionType));
    }

    private static Map<String, LocalStream> streams(String key) {
        synchronized (published) {
            if (!published.containsKey(key)) {
                published.put(key, new HashMap<>());
            }
            return published.get(key);
        }
    }

    public static class SFUSessionOptions {
        private String signalingURL;

        /** The SFU picks the video level from the stream itself. */
        public void setVideoLevel(int videoLevel) {
        }

        public void setSignalingURL(String signalingURL) {
            this.signalingURL = signalingURL;
        }
    }

    public interface SFUSessionJoinedObserver {
        void sfuJoined(Enums.BJYSessionType sessionType);
    }

    /** A remote stream was received for regionId, or (null) is gone. */
    public interface SFUSessionObserver {
        void onRemoteStream(String regionId, RemoteStream stream, Enums.BJYSessionType sessionType);
    }
}
