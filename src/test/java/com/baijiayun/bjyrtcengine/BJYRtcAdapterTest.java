/*
 * Drives BJYRtcAdapter under Robolectric against the signalling server named in each room config.
 * Every adapter built by adapter() records errors and preview states in the shared events list, so
 * the tests check the exact sequence of reports. The tests cover a teacher publishing to a
 * subscribing student, calls made before joining or for unknown users, and a screen share
 * published directly through SFUSession.
 */
package com.baijiayun.bjyrtcengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcErrors;
import com.baijiayun.bjyrtcsdk.Common.Enums;
import com.baijiayun.bjyrtcsdk.SFUSession;
import com.baijiayun.bjyrtcsdk.Stream.LocalStream;
import com.baijiayun.bjyrtcsdk.Stream.RemoteStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Two adapters over the stand-in SFU: a teacher publishes, a student subscribes, plays and mutes. */
@RunWith(RobolectricTestRunner.class)
public class BJYRtcAdapterTest {
    private static final String SERVER = "local://rtc-test";
    /**
     * JUnit makes a new instance for each test method, so this list starts empty in every test
     * while all adapters of that test share it.
     */
    private final List<Object> events = new ArrayList<>();

    private BJYRtcAdapter adapter() {
        BJYRtcAdapter adapter = new BJYRtcAdapter(RuntimeEnvironment.getApplication());
        adapter.initEngine(new HashMap<>());
        adapter.setRtcEngineObserver(new BJYRtcEventObserver() {
            @Override public void onOccurError(BJYRtcErrors error) { events.add(error); }
            @Override public void onVideoPreviewStateChanged_BJY(BJYRtcCommon.BJYStateCode state, Object value) { events.add(state); }
        });
        return adapter;
    }

    /**
     * The token is built from the uid, so removing it from a config is enough to make joinRoom
     * fail.
     */
    private static Map<String, Object> config(String uid) {
        Map<String, Object> config = new HashMap<>();
        config.put("token", "token-" + uid);
        config.put("uid", uid);
        config.put("bjy_signal_server", SERVER);
        return config;
    }

    @Test
    public void aStudentPlaysAndMutesTheCameraTheTeacherPublishes() {
        BJYRtcAdapter teacher = adapter();
        assertEquals(0, teacher.joinRoom(config("teacher")));
        BJYRtcEngine.BJYVideoCanvas preview = teacher.createVideoCanvas();
        teacher.startPreview(preview);
        teacher.publish(true, true);
        // The preview acceptance is the first event and, as the end of this test checks, the only
        // one.
        assertEquals(BJYRtcCommon.BJYStateCode.BJY_PREVIEW_ACCEPTED, events.get(0));

        BJYRtcAdapter student = adapter();
        assertEquals(0, student.joinRoom(config("student")));
        student.subscribe("teacher", 0);
        assertTrue(student.getRemoteStreamStatus("teacher"));
        BJYRtcEngine.BJYVideoCanvas canvas = student.createVideoCanvas();
        student.play("teacher", canvas, 0);
        RemoteStream stream = student.findBJYRemoteStream("teacher", 0);
        // Playing binds the canvas's surface view as the stream's player.
        assertSame(canvas.mSurfaceView, stream.player);

        student.muteRemoteAudio("teacher", true, 0);
        assertFalse(stream.audioOn);
        // Muting all remote video reaches this subscribed stream too. Unmuting it with a canvas
        // turns its video back on.
        student.muteAllRemoteVideo(true);
        assertFalse(stream.videoOn);
        student.unmuteRemoteVideo("teacher", canvas, 0);
        assertTrue(stream.videoOn);
        teacher.muteLocalCamera(true);
        // A mute on the publisher's side shows up through the subscriber's stream.source.
        assertFalse(stream.source.videoOn);

        student.unsubscribe("teacher", 0);
        assertFalse(student.getRemoteStreamStatus("teacher"));
        teacher.leaveRoom();
        // Once the teacher has left, subscribing again leaves the status false, and the events
        // count checks that no error was reported.
        student.subscribe("teacher", 0);
        assertFalse(student.getRemoteStreamStatus("teacher"));
        assertEquals(1, events.size());
        student.dispose();
    }

    @Test
    public void callsWithoutARoomOrAStreamReportErrors() {
        BJYRtcAdapter adapter = adapter();
        // Publishing before any room is joined reports NULL_OBJECTS, the first of the three
        // expected events.
        adapter.publish(true, true);
        Map<String, Object> noToken = config("student");
        noToken.remove("token");
        assertEquals(-1, adapter.joinRoom(noToken));
        assertEquals(0, adapter.joinRoom(config("student")));
        // Playing a user who never published reports NULL_OBJECTS again.
        adapter.play("nobody", adapter.createVideoCanvas(), 0);
        assertEquals(List.of(BJYRtcErrors.NULL_OBJECTS, BJYRtcErrors.NOT_FOUND_TOKEN, BJYRtcErrors.NULL_OBJECTS), events);
        adapter.dispose();
    }

    @Test
    public void aScreenShareAloneIsMutedAndUnmuted() {
        SFUSession.SFUSessionOptions options = new SFUSession.SFUSessionOptions();
        options.setSignalingURL(SERVER);
        // The screen share is published under the teacher's uid by an SFUSession of type
        // BJY_SESSION_SCREEN_MASTER, without going through an adapter.
        SFUSession screen = new SFUSession("screen-teacher", "teacher", options, null);
        screen.setSessionType(Enums.BJYSessionType.BJY_SESSION_SCREEN_MASTER);
        screen.publish(new LocalStream(true, 15, 1280, 720, LocalStream.CameraFacing.FRONT));

        BJYRtcAdapter student = adapter();
        Map<String, Object> config = config("student");
        // screen_token is added next to the usual token before joining. The student then
        // subscribes the teacher's stream at index 2.
        config.put("screen_token", "screen-student");
        assertEquals(0, student.joinRoom(config));
        student.subscribe("teacher", 2);
        RemoteStream stream = student.findBJYRemoteStream("teacher", 2);
        student.muteAllRemoteAudio(true);
        student.muteAllRemoteVideo(true);
        assertFalse(stream.audioOn);
        assertFalse(stream.videoOn);
        student.muteAllRemoteAudio(false);
        assertTrue(stream.audioOn);
        screen.unpublish();
        student.dispose();
    }
}
