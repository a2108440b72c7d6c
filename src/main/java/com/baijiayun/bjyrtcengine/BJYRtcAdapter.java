/*
 * Bridges an RTC engine interface onto one LivePlayer and up to five SFUSession objects: camera
 * master, camera backup, screen master, screen backup and file stream. Each session gets its own
 * BJYRtcSDKEventHandler, and all of them forward to the single observer set in
 * setRtcEngineObserver. Call initEngine first, since it creates the player and the handlers that
 * joinRoom, publish and setRtcEngineObserver use. Then joinRoom builds and connects the sessions,
 * publish captures and sends the local camera through the master session only, and leaveRoom or
 * dispose tear everything down. Remote streams are kept in two maps, one for camera and one for
 * screen, keyed by region id and filled through updateBJYRemoteStream.
 */
package com.baijiayun.bjyrtcengine;

import android.content.Context;
import android.util.Log;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcErrors;
import com.baijiayun.bjyrtcengine.EventHandler.BJYRtcSDKEventHandler;
import com.baijiayun.bjyrtcsdk.AppRTC.AppRTCAudioManager;
import com.baijiayun.bjyrtcsdk.Common.Configs;
import com.baijiayun.bjyrtcsdk.Common.Enums;
import com.baijiayun.bjyrtcsdk.Common.Errors;
import com.baijiayun.bjyrtcsdk.Common.VideoLevelInfo;
import com.baijiayun.bjyrtcsdk.Exceptions.SessionConnectException;
import com.baijiayun.bjyrtcsdk.LivePlayer;
import com.baijiayun.bjyrtcsdk.SFUSession;
import com.baijiayun.bjyrtcsdk.Stream.LocalStream;
import com.baijiayun.bjyrtcsdk.Stream.RemoteStream;
import com.baijiayun.bjyrtcsdk.VideoPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BJYRtcAdapter extends BaseAdapter {
  private static final String TAG = "BJYRtcAdapter";
  /**
   * Passed to every SFUSession.connect call in joinRoom.
   */
  private static final int mConnTimeout = 3000;
  private Context mContext = null;
  /**
   * One handler per session type; all five are created together in initEngine and stay null until
   * then.
   */
  private BJYRtcSDKEventHandler mBjyEventHandler = null;
  private BJYRtcSDKEventHandler mBjy2EventHandler = null;
  private BJYRtcSDKEventHandler mBjyScreenEventHandler = null;
  private BJYRtcSDKEventHandler mBjyScreen2EventHandler = null;
  private BJYRtcSDKEventHandler mBjyFileEventHandler = null;
  private LivePlayer mLivePlayer = null;
  /**
   * Only this master camera session is used for publish, unpublish and bitrate updates; the other
   * four only subscribe.
   */
  private SFUSession mRtcSession = null;
  private SFUSession mRtc2Session = null;
  private SFUSession mScreenSession = null;
  private SFUSession mScreen2Session = null;
  private SFUSession mFileSession = null;
  /**
   * The preview view from startPreview; it is released in stopPreview and is also played into by
   * localStreamObserver.accepted.
   */
  private VideoPlayer mLocalVideoPlayer = null;
  private LocalStream mLocalStream = null;
  /**
   * Remote streams of the camera master and backup sessions, keyed by region id; a region id seen
   * on both sessions keeps only the last stream stored.
   */
  HashMap<String, RemoteStream> mRemoteVideoStreamsBJY = new HashMap<>();
  /**
   * Remote streams of the two screen sessions. File-stream remotes are stored in neither map, so
   * lookups with session type 4 find nothing.
   */
  HashMap<String, RemoteStream> mRemoteScreenVideoStreamsBJY = new HashMap<>();
  /**
   * Sessions that have reported sfuJoined, keyed by their session id; emptied in closeSessions.
   */
  private ConcurrentHashMap<String, SFUSession> sessionsList = new ConcurrentHashMap<>();
  /**
   * Set from the "video_codec" entry in joinRoom, which also applies it to the player.
   */
  protected LivePlayer.CodecSupported mVideoCodec = LivePlayer.CodecSupported.VP8;

  public BJYRtcAdapter(Context context) {
    super();
    this.mContext = context;
  }

  /**
   * With recreate true, any current stream is stopped and released before a new one is made, so
   * only one capture is open at a time. With recreate false, an existing stream is kept as it is
   * and its old parameters still apply. mLivePlayer must already exist.
   */
  private void createLocalStream(
      boolean recreate,
      int maxFrameRate,
      LivePlayer.VideoFormat videoFormat,
      LocalStream.CameraFacing cameraFacing) {
    if (recreate) {
      if (mLocalStream != null) {
        mLocalStream.stop();
        mLocalStream.release();
        mLocalStream = null;
      }
      this.mLocalStream =
          mLivePlayer.createStream(true, true, maxFrameRate, videoFormat, cameraFacing);
    } else {
      if (this.mLocalStream == null) {
        this.mLocalStream =
            mLivePlayer.createStream(true, true, maxFrameRate, videoFormat, cameraFacing);
      }
    }
  }

  /**
   * Same create-or-reuse rule as the VideoFormat overload, but the capture size is given as width
   * and height; publish uses this form.
   */
  private void createLocalStream(
      boolean recreate,
      int maxFrameRate,
      int width,
      int height,
      LocalStream.CameraFacing cameraFacing) {
    if (recreate) {
      if (mLocalStream != null) {
        mLocalStream.stop();
        mLocalStream.release();
        mLocalStream = null;
      }
      this.mLocalStream =
          mLivePlayer.createStream(true, true, maxFrameRate, width, height, cameraFacing);
    } else {
      if (this.mLocalStream == null) {
        this.mLocalStream =
            mLivePlayer.createStream(true, true, maxFrameRate, width, height, cameraFacing);
      }
    }
  }

  /**
   * A null stream removes the entry for regionId and a non-null one replaces it. Camera master and
   * backup share one map and both screen types share the other. BJY_SESSION_FILE_STREAM and any
   * other type change nothing.
   */
  public void updateBJYRemoteStream(
      String regionId, RemoteStream remoteStream, Enums.BJYSessionType sessionType) {
    if (sessionType == Enums.BJYSessionType.BJY_SESSION_CAMERA_MASTER
        || sessionType == Enums.BJYSessionType.BJY_SESSION_CAMERA_BACKUP) {
      if (remoteStream == null) {
        mRemoteVideoStreamsBJY.remove(regionId);
      } else {
        mRemoteVideoStreamsBJY.put(regionId, remoteStream);
      }
    } else if (sessionType == Enums.BJYSessionType.BJY_SESSION_SCREEN_BACKUP
        || sessionType == Enums.BJYSessionType.BJY_SESSION_SCREEN_MASTER) {
      if (remoteStream == null) {
        mRemoteScreenVideoStreamsBJY.remove(regionId);
      } else {
        mRemoteScreenVideoStreamsBJY.put(regionId, remoteStream);
      }
    }
  }

  /**
   * sessionType is the integer code mapped by getSessionType, so unknown codes search the camera
   * map. The early return happens only when regionId is empty and both maps are empty. Otherwise a
   * plain map lookup runs, which returns null for a missing key or for type 4.
   */
  public RemoteStream findBJYRemoteStream(String regionId, int sessionType) {
    RemoteStream remoteStream = null;
    if (regionId.isEmpty()
        && mRemoteVideoStreamsBJY.isEmpty()
        && mRemoteScreenVideoStreamsBJY.isEmpty()) {
      return remoteStream;
    }
    if (getSessionType(sessionType) == Enums.BJYSessionType.BJY_SESSION_CAMERA_MASTER
        || getSessionType(sessionType) == Enums.BJYSessionType.BJY_SESSION_CAMERA_BACKUP) {
      remoteStream = mRemoteVideoStreamsBJY.get(regionId);
    } else if (getSessionType(sessionType) == Enums.BJYSessionType.BJY_SESSION_SCREEN_BACKUP
        || getSessionType(sessionType) == Enums.BJYSessionType.BJY_SESSION_SCREEN_MASTER) {
      remoteStream = mRemoteScreenVideoStreamsBJY.get(regionId);
    }
    return remoteStream;
  }

  /**
   * Maps the public integer codes 0 to 4 to session types, as listed on muteRemoteAudio. Any other
   * value, for example 7 or -1, falls to default and stays BJY_SESSION_CAMERA_MASTER, so it acts
   * on the master camera session.
   */
  private Enums.BJYSessionType getSessionType(int sessionType) {
    Enums.BJYSessionType ret = Enums.BJYSessionType.BJY_SESSION_CAMERA_MASTER;
    switch (sessionType) {
      case 0:
        ret = Enums.BJYSessionType.BJY_SESSION_CAMERA_MASTER;
        break;
      case 1:
        ret = Enums.BJYSessionType.BJY_SESSION_CAMERA_BACKUP;
        break;
      case 2:
        ret = Enums.BJYSessionType.BJY_SESSION_SCREEN_MASTER;
        break;
      case 3:
        ret = Enums.BJYSessionType.BJY_SESSION_SCREEN_BACKUP;
        break;
      case 4:
        ret = Enums.BJYSessionType.BJY_SESSION_FILE_STREAM;
        break;
      default:
        break;
    }
    return ret;
  }

  @Override
  public boolean initEngine(Map<String, Object> configStr) {
    // The handlers must exist before setRtcEngineObserver is called, because that method
    // dereferences all five without a null check.
    mBjyEventHandler = new BJYRtcSDKEventHandler(this);
    mBjy2EventHandler = new BJYRtcSDKEventHandler(this);
    mBjyScreenEventHandler = new BJYRtcSDKEventHandler(this);
    mBjyScreen2EventHandler = new BJYRtcSDKEventHandler(this);
    mBjyFileEventHandler = new BJYRtcSDKEventHandler(this);

    mLivePlayer = new LivePlayer(mContext);
    // The "hw_acceleration" entry is optional and, when present, must be a Boolean or the cast
    // throws. It is applied before init, so the player starts with that setting.
    Object enable_hw_acceleration_object = configStr.get("hw_acceleration");
    if (enable_hw_acceleration_object != null) {
      boolean enable_hw_acceleration = (boolean) (enable_hw_acceleration_object);
      mLivePlayer.setEnableHWAcceleration(enable_hw_acceleration);
    }

    mLivePlayer.init();

    // The value is false on every path, including after a successful init.
    return false;
  }

  /**
   * 获取 SDK 版本信息
   */
  @Override
  public String getSdkVersion() {
    return mLivePlayer.getVersion();
  }

  @Override
  public void dispose() {
    // The room is left before preview is stopped and the player released, so sessions and the
    // local stream are closed while the LivePlayer that made them still exists.
    leaveRoom();
    stopPreview();
    if (mLivePlayer != null) {
      mLivePlayer.release();
      mLivePlayer = null;
    }
  }

  /**
   * 设备是否支持H264硬件加速 true：支持 false：不支持
   */
  @Override
  public boolean isH264VideoCodecSupported() {
    // Reports hardware H264 encode support as the player sees it; needs initEngine to have run.
    return mLivePlayer.isH264HwEncodeSupported();
  }

  /**
   * Matches the name against the enum names ignoring case, so "h264" gives H264. Any other string,
   * including the "null" that String.valueOf produces for a missing config entry, falls back to
   * VP8.
   */
  private LivePlayer.CodecSupported getVideoCodec(String codecName) {
    LivePlayer.CodecSupported ret = LivePlayer.CodecSupported.VP8;
    if (codecName.equalsIgnoreCase(LivePlayer.CodecSupported.H264.toString())) {
      ret = LivePlayer.CodecSupported.H264;
    } else if (codecName.equalsIgnoreCase(LivePlayer.CodecSupported.VP8.toString())) {
      ret = LivePlayer.CodecSupported.VP8;
    } else if (codecName.equalsIgnoreCase(LivePlayer.CodecSupported.VP9.toString())) {
      ret = LivePlayer.CodecSupported.VP9;
    }
    return ret;
  }

  @Override
  public int joinRoom(final Map<String, Object> configsMap) {

    // A second join is refused while the master session exists. That includes a join whose connect
    // step failed, since those sessions stay assigned until leaveRoom clears them.
    if (mRtcSession != null) {
      Log.w(TAG, "joinRoomInternal, but RtcSession is not null!!!!");
      return -1;
    }

    mToken = (String) configsMap.get("token");
    mLocalUserId = (String) configsMap.get("uid");
    // String.valueOf turns a missing key into the text "null", so an absent "video_codec" ends up
    // as VP8 and an absent "bjy_signal_server" becomes the URL string "null".
    mVideoCodec = getVideoCodec(String.valueOf(configsMap.get("video_codec")));
    String serverUrl = String.valueOf(configsMap.get("bjy_signal_server"));

    // The optional tokens are assigned only when present. Their previous values from BaseAdapter
    // stay otherwise, and each decides below whether its session is built.
    if (configsMap.get("token2") != null) {
      mToken2 = String.valueOf(configsMap.get("token2"));
    }
    if (configsMap.get("screen_token") != null) {
      mScreenToken = String.valueOf(configsMap.get("screen_token"));
    }
    if (configsMap.get("screen_token2") != null) {
      mScreenToken2 = String.valueOf(configsMap.get("screen_token2"));
    }
    if (configsMap.get("file_token") != null) {
      mFileToken = String.valueOf(configsMap.get("file_token"));
    }

    // Token and uid are checked only after the optional tokens and codec were stored, so those
    // assignments remain even when the join is rejected here.
    if (mToken == null || mToken.isEmpty() || mLocalUserId == null || mLocalUserId.isEmpty()) {
      mObserver.onOccurError(BJYRtcErrors.NOT_FOUND_TOKEN);
      return -1;
    }

    // The codec goes to the player before any session is built with it.
    mLivePlayer.setVideoCodec(mVideoCodec);

    // One options object, carrying the current video level and the signaling URL, is shared by all
    // five sessions.
    SFUSession.SFUSessionOptions sessionOptions = new SFUSession.SFUSessionOptions();
    sessionOptions.setVideoLevel(mVideoLevel);
    sessionOptions.setSignalingURL(serverUrl);
    // mRtcSession
    mBjyEventHandler.setLocalUserId(mLocalUserId);
    // The master camera session is always built. Each session also gets sfuSessionJoinedObserver,
    // which registers it in sessionsList once it joins.
    mRtcSession = new SFUSession(mToken, mLocalUserId, sessionOptions, mLivePlayer);
    mRtcSession.setSessionType(Enums.BJYSessionType.BJY_SESSION_CAMERA_MASTER);
    mRtcSession.addObserver(mBjyEventHandler);
    mRtcSession.addObserver(sfuSessionJoinedObserver);

    // mRtc2Session
    if (!mToken2.isEmpty()) {
      mBjy2EventHandler.setLocalUserId(mLocalUserId);
      mRtc2Session = new SFUSession(mToken2, mLocalUserId, sessionOptions, mLivePlayer);
      mRtc2Session.setSessionType(Enums.BJYSessionType.BJY_SESSION_CAMERA_BACKUP);
      mRtc2Session.addObserver(mBjy2EventHandler);
      mRtc2Session.addObserver(sfuSessionJoinedObserver);
    }

    // mScreenSession
    if (!mScreenToken.isEmpty()) {
      mBjyScreenEventHandler.setLocalUserId(mLocalUserId);
      mScreenSession = new SFUSession(mScreenToken, mLocalUserId, sessionOptions, mLivePlayer);
      mScreenSession.setSessionType(Enums.BJYSessionType.BJY_SESSION_SCREEN_MASTER);
      mScreenSession.addObserver(mBjyScreenEventHandler);
      mScreenSession.addObserver(sfuSessionJoinedObserver);
    }

    // mScreen2Session
    if (!mScreenToken2.isEmpty()) {
      mBjyScreen2EventHandler.setLocalUserId(mLocalUserId);
      mScreen2Session = new SFUSession(mScreenToken2, mLocalUserId, sessionOptions, mLivePlayer);
      mScreen2Session.setSessionType(Enums.BJYSessionType.BJY_SESSION_SCREEN_BACKUP);
      mScreen2Session.addObserver(mBjyScreen2EventHandler);
      mScreen2Session.addObserver(sfuSessionJoinedObserver);
    }

    // mFileSession
    if (!mFileToken.isEmpty()) {
      mBjyFileEventHandler.setLocalUserId(mLocalUserId);
      mFileSession = new SFUSession(mFileToken, mLocalUserId, sessionOptions, mLivePlayer);
      mFileSession.setSessionType(Enums.BJYSessionType.BJY_SESSION_FILE_STREAM);
      mFileSession.addObserver(mBjyFileEventHandler);
      mFileSession.addObserver(sfuSessionJoinedObserver);
    }
    // Connect order is backup camera, master camera, screen master, screen backup, file. The first
    // SessionConnectException skips the remaining connects and returns -1, with the sessions built
    // so far left in place.
    try {
      if (mRtc2Session != null) {
        mRtc2Session.connect(mConnTimeout);
      }
      if (mRtcSession != null) {
        mRtcSession.connect(mConnTimeout);
      }
      if (mScreenSession != null) {
        mScreenSession.connect(mConnTimeout);
      }
      if (mScreen2Session != null) {
        mScreen2Session.connect(mConnTimeout);
      }
      if (mFileSession != null) {
        mFileSession.connect(mConnTimeout);
      }
    } catch (SessionConnectException e) {
      e.printStackTrace();
      return -1;
    }
    return 0;
  }

  /**
   * Each session is marked DISPOSED first, then its timer, peer connection and signaling
   * connection are closed, and the field is nulled. After this, sfuJoined callbacks and subscribe
   * calls find no session.
   */
  private void closeSessions() {

    if (mRtcSession != null) {
      mRtcSession.setSessionState(Configs.SFUSessionState.DISPOSED);
      mRtcSession.closeTimer();
      mRtcSession.closePeer();
      mRtcSession.disconnect();
      mRtcSession = null;
    }

    if (mRtc2Session != null) {
      // dual camera session
      mRtc2Session.setSessionState(Configs.SFUSessionState.DISPOSED);
      mRtc2Session.closeTimer();
      mRtc2Session.closePeer();
      mRtc2Session.disconnect();
      mRtc2Session = null;
    }
    if (mScreenSession != null) {
      mScreenSession.setSessionState(Configs.SFUSessionState.DISPOSED);
      mScreenSession.closeTimer();
      mScreenSession.closePeer();
      mScreenSession.disconnect();
      mScreenSession = null;
    }

    if (mScreen2Session != null) {
      // dual screenshare Session
      mScreen2Session.setSessionState(Configs.SFUSessionState.DISPOSED);
      mScreen2Session.closeTimer();
      mScreen2Session.closePeer();
      mScreen2Session.disconnect();
      mScreen2Session = null;
    }
    if (mFileSession != null) {
      mFileSession.setSessionState(Configs.SFUSessionState.DISPOSED);
      mFileSession.closeTimer();
      mFileSession.closePeer();
      mFileSession.disconnect();
      mFileSession = null;
    }
    // Joined-session records are dropped together with the sessions, so a later join starts from
    // an empty registry.
    if (sessionsList.size() > 0) {
      sessionsList.clear();
    }
  }

  @Override
  public void leaveRoom() {
    // Unpublishing runs first, while mRtcSession is still set, because unpublish reports
    // NULL_OBJECTS and does nothing once the master session is gone.
    if (mSelfPublished) {
      unpublish();
      mSelfPublished = false;
    }

    // With no master session there is nothing to close, since joinRoom never builds the other
    // sessions without it.
    if (mRtcSession == null) {
      return;
    }

    closeSessions();
  }

  @Override
  public void publish(boolean publishAudio, boolean publishVideo) {
    if (mLivePlayer == null || mRtcSession == null) {
      if (mObserver != null) {
        mObserver.onOccurError(BJYRtcErrors.NULL_OBJECTS);
      }
      Log.e(TAG, "##### call publish(), but core object is null!");
      return;
    }

    // The fallback capture is 320x240 at 15 frames per second. It is used when the player has no
    // VideoLevelInfo for mVideoLevel; otherwise the level's width, height and frame rate replace
    // all three.
    videoResolution.width = 320;
    videoResolution.height = 240;
    int maxFrameRate = 15;
    VideoLevelInfo videoLevelInfo = mLivePlayer.getVideoLevelInfo(mVideoLevel);
    if (videoLevelInfo != null) {
      videoResolution.width = videoLevelInfo.width;
      videoResolution.height = videoLevelInfo.height;
      maxFrameRate = videoLevelInfo.maxFramerate;
    }

    // Passing false reuses an existing local stream, for example one kept from an earlier publish,
    // so the size chosen here applies only when no stream exists yet.
    createLocalStream(
        false,
        maxFrameRate,
        videoResolution.width,
        videoResolution.height,
        LocalStream.CameraFacing.FRONT);

    // add observer
    if (mLocalStream != null) {
      // The observer is added and init called on every publish, also for a reused stream.
      mLocalStream.addObserver(localStreamObserver);
      mLocalStream.init();
    }

    // publish
    if (this.mLocalStream != null) {
      // The stream is published with both tracks, then camera and mic are muted to match the
      // requested flags. So publish(true, false) sends audio while video capture is disabled.
      this.mRtcSession.publish(this.mLocalStream);
      this.muteLocalCamera(!publishVideo);
      this.muteLocalMic(!publishAudio);
      this.isVideoCapturing = publishVideo;
      this.isAudioCapturing = publishAudio;
    }
  }

  @Override
  public void unpublish() {
    if (mRtcSession == null) {
      mObserver.onOccurError(BJYRtcErrors.NULL_OBJECTS);
      return;
    }
    // Only the master camera session publishes, so only it is unpublished. The local stream itself
    // is kept and can be reused by the next publish.
    mRtcSession.unpublish();
    isVideoCapturing = false;
    isAudioCapturing = false;
  }

  @Override
  public boolean getRemoteStreamStatus(String uid) {
    // Only camera streams are checked; a uid present only in the screen map reports false.
    return mRemoteVideoStreamsBJY.containsKey(uid);
  }

  @Override
  public void subscribe(java.lang.String regionId, int sessionType) {
    // Each known type code is routed to its session. A missing session reports NULL_OBJECTS and
    // does nothing, and unknown codes fall to the camera master branch through getSessionType.
    if (getSessionType(sessionType) == Enums.BJYSessionType.BJY_SESSION_CAMERA_MASTER) {
      if (mRtcSession == null) {
        mObserver.onOccurError(BJYRtcErrors.NULL_OBJECTS);
        return;
      }
      mRtcSession.subscribe(regionId);
    } else if (getSessionType(sessionType) == Enums.BJYSessionType.BJY_SESSION_CAMERA_BACKUP) {
      if (mRtc2Session == null) {
        mObserver.onOccurError(BJYRtcErrors.NULL_OBJECTS);
        return;
      }
      mRtc2Session.subscribe(regionId);
    } else if (getSessionType(sessionType) == Enums.BJYSessionType.BJY_SESSION_SCREEN_MASTER) {
      if (mScreenSession == null) {
        mObserver.onOccurError(BJYRtcErrors.NULL_OBJECTS);
        return;
      }
      mScreenSession.subscribe(regionId);
    } else if (getSessionType(sessionType) == Enums.BJYSessionType.BJY_SESSION_SCREEN_BACKUP) {
      if (mScreen2Session == null) {
        mObserver.onOccurError(BJYRtcErrors.NULL_OBJECTS);
        return;
      }
      mScreen2Session.subscribe(regionId);
    } else if (getSessionType(sessionType) == Enums.BJYSessionType.BJY_SESSION_FILE_STREAM) {
      if (mFileSession == null) {
        mObserver.onOccurError(BJYRtcErrors.NULL_OBJECTS);
        return;
      }
      mFileSession.subscribe(regionId);
    }
  }

  @Override
  public void unsubscribe(java.lang.String regionId, int sessionType) {
    // Unlike subscribe, a missing session is skipped without any error report.
    if (getSessionType(sessionType) == Enums.BJYSessionType.BJY_SESSION_CAMERA_MASTER) {
      if (mRtcSession != null) mRtcSession.unsubscribe(regionId);
    } else if (getSessionType(sessionType) == Enums.BJYSessionType.BJY_SESSION_CAMERA_BACKUP) {
      if (mRtc2Session != null) mRtc2Session.unsubscribe(regionId);
    } else if (getSessionType(sessionType) == Enums.BJYSessionType.BJY_SESSION_SCREEN_MASTER) {
      if (mScreenSession != null) mScreenSession.unsubscribe(regionId);
    } else if (getSessionType(sessionType) == Enums.BJYSessionType.BJY_SESSION_SCREEN_BACKUP) {
      if (mScreen2Session != null) mScreen2Session.unsubscribe(regionId);
    } else if (getSessionType(sessionType) == Enums.BJYSessionType.BJY_SESSION_FILE_STREAM) {
      if (mFileSession != null) mFileSession.unsubscribe(regionId);
    }
  }

  @Override
  public void play(String regionId, BJYRtcEngine.BJYVideoCanvas canvas, int sessionType) {
    // Only canvases whose view is a VideoPlayer, as built by createVideoCanvas, can show video;
    // anything else reports INVALID_PARAMS.
    if (!(canvas.mSurfaceView instanceof VideoPlayer)) {
      mObserver.onOccurError(BJYRtcErrors.INVALID_PARAMS);
      return;
    }
    VideoPlayer videoPlayer = (VideoPlayer) canvas.mSurfaceView;
    RemoteStream remoteStream = null;

    // File-stream type 4 matches neither branch, so it always reaches the NULL_OBJECTS report
    // below.
    if (getSessionType(sessionType) == Enums.BJYSessionType.BJY_SESSION_CAMERA_MASTER
        || getSessionType(sessionType) == Enums.BJYSessionType.BJY_SESSION_CAMERA_BACKUP) {
      remoteStream = mRemoteVideoStreamsBJY.get(regionId);
    } else if (getSessionType(sessionType) == Enums.BJYSessionType.BJY_SESSION_SCREEN_BACKUP
        || getSessionType(sessionType) == Enums.BJYSessionType.BJY_SESSION_SCREEN_MASTER) {
      remoteStream = mRemoteScreenVideoStreamsBJY.get(regionId);
    }
    if (remoteStream == null) {
      mObserver.onOccurError(BJYRtcErrors.NULL_OBJECTS);
      return;
    }
    remoteStream.play(videoPlayer);
  }

  /**
   * 该方法设置是否停止采集音频数据
   *
   * @param mute true: 停止发送本地音频流。 false: 继续发送本地音频流。
   */
  @Override
  public int muteLocalMic(boolean mute) {
    // Muting goes through the player, not the local stream, and works whether or not a stream
    // exists. The return value is 0 on every path.
    mLivePlayer.setMicrophoneMute(mute);
    isAudioCapturing = !mute;
    return 0;
  }

  /**
   * 该方法设置是否停止采集视频数据
   *
   * @param mute true: 停止发送本地视频流。 false: 继续发送本地视频流。
   */
  @Override
  public int muteLocalCamera(boolean mute) {
    // Without a local stream, meaning before publish or after stopPreview, the call returns -1. An
    // error is reported only when an observer is set.
    if (mLocalStream == null) {
      if (mObserver != null) {
        mObserver.onOccurError(BJYRtcErrors.NULL_OBJECTS);
        return -1;
      }
      return -1;
    }
    // Disabling keeps the stream published and only stops its video; isVideoCapturing follows the
    // requested state.
    if (mute) {
      mLocalStream.disableVideo();
    } else {
      mLocalStream.enableVideo();
    }
    isVideoCapturing = !mute;
    return 0;
  }

  /**
   * 开启手机的外放 true 为开启外放，false 为关闭外放。
   *
   * @param enable true 为开启外放，false 为关闭外放。
   */
  @Override
  public int enableSpeakerphone(boolean enable) {
    Log.v(
        TAG,
        "enableSpeakerphone:"
            + enable
            + ", current selected audio device:"
            + mLivePlayer.getSelectedAudioDevice());
    // true selects SPEAKER_PHONE and false always selects EARPIECE, whatever device was selected
    // before, as logged above.
    AppRTCAudioManager.AudioDevice selectedAudioDevice =
        enable ? AppRTCAudioManager.AudioDevice.SPEAKER_PHONE : AppRTCAudioManager.AudioDevice.EARPIECE;
    mLivePlayer.setAudioDevice(selectedAudioDevice);
    return 0;
  }

  /**
   * 该方法切换前置/后置摄像头
   */
  @Override
  public int switchCamera() {
    if (mLocalStream == null) {
      mObserver.onOccurError(BJYRtcErrors.NULL_OBJECTS);
      return -1;
    }

    // The new facing comes back asynchronously through localStreamObserver.afterSwitch, which
    // updates bFrontCamera and notifies the observer.
    mLocalStream.switchCamera();
    return 0;
  }

  /**
   * 设置事件回调
   */
  @Override
  public void setRtcEngineObserver(BJYRtcEventObserver eventHandler) {
    // Needs initEngine first, because the five handlers are dereferenced here. Every session
    // handler shares this one observer.
    mObserver = eventHandler;
    mBjyEventHandler.setRtcEngineObserver(mObserver);
    mBjy2EventHandler.setRtcEngineObserver(mObserver);
    mBjyScreenEventHandler.setRtcEngineObserver(mObserver);
    mBjyScreen2EventHandler.setRtcEngineObserver(mObserver);
    mBjyFileEventHandler.setRtcEngineObserver(mObserver);
  }

  /**
   * 开始本地视频预览
   *
   * @param canvas 预览视图，其 mSurfaceView 必须是 VideoPlayer
   */
  @Override
  public void startPreview(BJYRtcEngine.BJYVideoCanvas canvas) {
    if (!(canvas.mSurfaceView instanceof VideoPlayer)) {
      mObserver.onOccurError(BJYRtcErrors.INVALID_PARAMS);
      return;
    }
    // The view is stored even when no stream exists yet. In that case localStreamObserver.accepted
    // plays into it once a published stream reports accepted.
    mLocalVideoPlayer = (VideoPlayer) canvas.mSurfaceView;
    if (mLocalStream != null) {
      mLocalStream.play(mLocalVideoPlayer);
    }
  }

  /** 停止本地视频采集和预览 */
  @Override
  public void stopPreview() {
    // The preview view is released before the capture stream, and both fields are nulled. A later
    // publish therefore creates a fresh local stream.
    if (mLocalVideoPlayer != null) {
      Log.w(TAG, "----------- mLocalVideoPlayer release");
      mLocalVideoPlayer.release();
      mLocalVideoPlayer = null;
    }
    if (mLocalStream != null) {
      mLocalStream.stop();
      mLocalStream.release();
      mLocalStream = null;
    }
  }

  /**
   * 创建视频视图
   */
  @Override
  public BJYRtcEngine.BJYVideoCanvas createVideoCanvas() {
    BJYRtcEngine.BJYVideoCanvas bjyVideoCanvas = new BJYRtcEngine.BJYVideoCanvas();
    // The view is registered with the LivePlayer before it is returned, so it passes the
    // VideoPlayer check in play, startPreview and unmuteRemoteVideo.
    bjyVideoCanvas.mSurfaceView = new VideoPlayer(mContext);
    mLivePlayer.initVideoPlayer((VideoPlayer) bjyVideoCanvas.mSurfaceView);
    return bjyVideoCanvas;
  }

  /**
   * @param sessionType 0:主摄像头 1:备用摄像头 2:主屏幕共享 3:备用屏幕共享 4:文件流
   */
  @Override
  public void muteRemoteAudio(String uid, boolean mute, int sessionType) {
    // A missing stream is ignored silently here, whereas muteRemoteVideo reports NULL_OBJECTS.
    RemoteStream remoteStream = findBJYRemoteStream(uid, sessionType);
    if (remoteStream != null) {
      if (mute) {
        remoteStream.disableAudio();
      } else {
        remoteStream.enableAudio();
      }
    }
  }

  @Override
  public void muteRemoteVideo(String uid, int sessionType) {
    // The lookup goes through findBJYRemoteStream, so type 4 or an unknown uid gives null and an
    // error report.
    RemoteStream remoteStream = findBJYRemoteStream(uid, sessionType);
    if (remoteStream == null) {
      mObserver.onOccurError(BJYRtcErrors.NULL_OBJECTS);
      return;
    }
    if (remoteStream != null) {
      remoteStream.disableVideo();
    }
  }

  @Override
  public void unmuteRemoteVideo(String uid, BJYRtcEngine.BJYVideoCanvas canvas, int sessionType) {
    if (!(canvas.mSurfaceView instanceof VideoPlayer)) {
      mObserver.onOccurError(BJYRtcErrors.INVALID_PARAMS);
      return;
    }
    VideoPlayer videoPlayer = (VideoPlayer) canvas.mSurfaceView;
    // Video is resumed by playing the remote stream into the given view rather than by enabling a
    // track.
    RemoteStream remoteStream = findBJYRemoteStream(uid, sessionType);
    if (remoteStream == null) {
      mObserver.onOccurError(BJYRtcErrors.NULL_OBJECTS);
      return;
    }
    remoteStream.play(videoPlayer, true);
  }

  @Override
  public void muteAllRemoteAudio(boolean mute) {
    // Returns early only when both maps are empty; camera streams are handled first, then screen
    // streams.
    if (mRemoteVideoStreamsBJY.isEmpty() && mRemoteScreenVideoStreamsBJY.isEmpty()) {
      return;
    }
    // Each value is read again by key inside the loop; entries are assumed non-null, which
    // updateBJYRemoteStream maintains by removing on null.
    for (String uid : mRemoteVideoStreamsBJY.keySet()) {
      if (mute) {
        mRemoteVideoStreamsBJY.get(uid).disableAudio();
      } else {
        mRemoteVideoStreamsBJY.get(uid).enableAudio();
      }
    }
    if (mRemoteScreenVideoStreamsBJY.isEmpty()) {
      return;
    }
    for (String uid : mRemoteScreenVideoStreamsBJY.keySet()) {
      if (mute) {
        mRemoteScreenVideoStreamsBJY.get(uid).disableAudio();
      } else {
        mRemoteScreenVideoStreamsBJY.get(uid).enableAudio();
      }
    }
  }

  @Override
  public void muteAllRemoteVideo(boolean mute) {
    // Same traversal as muteAllRemoteAudio, but toggling video tracks; file-stream remotes are not
    // covered because they are in neither map.
    if (mRemoteVideoStreamsBJY.isEmpty() && mRemoteScreenVideoStreamsBJY.isEmpty()) {
      return;
    }
    for (String uid : mRemoteVideoStreamsBJY.keySet()) {
      if (mute) {
        mRemoteVideoStreamsBJY.get(uid).disableVideo();
      } else {
        mRemoteVideoStreamsBJY.get(uid).enableVideo();
      }
    }
    if (mRemoteScreenVideoStreamsBJY.isEmpty()) {
      return;
    }
    for (String uid : mRemoteScreenVideoStreamsBJY.keySet()) {
      if (mute) {
        mRemoteScreenVideoStreamsBJY.get(uid).disableVideo();
      } else {
        mRemoteScreenVideoStreamsBJY.get(uid).enableVideo();
      }
    }
  }

  @Override
  public int enableMultiStreamMode(boolean enable) {
    // Returns -1 only when initEngine has not run or dispose has released the player.
    if (mLivePlayer != null) {
      mLivePlayer.setSimulcastEnabled(enable);
      return 0;
    }
    return -1;
  }

  /**
   * Receives callbacks from the local capture stream; it is added in publish before init is
   * called.
   */
  private LocalStream.StreamObserver localStreamObserver =
      new LocalStream.StreamObserver() {
        @Override
        public void afterSwitch(boolean frontCamera) {
          // Remembers the facing so accepted can choose the preview mirroring.
          bFrontCamera = frontCamera;
          mObserver.onVideoPreviewStateChanged_BJY(
              BJYRtcCommon.BJYStateCode.BJY_PREVIEW_AFTER_SWITCH, frontCamera);
        }

        @Override
        public void error(Errors err) {
          // DYNAMIC_ERROR is one shared enum constant whose fields are overwritten here, so after
          // two errors it carries only the second one's codes.
          BJYRtcErrors rtcError = BJYRtcErrors.DYNAMIC_ERROR;
          rtcError.setErrCode(err.num);
          rtcError.setErrDescription(err.message);
          rtcError.setServerErrCode(err.remoteNum);
          mObserver.onOccurError(rtcError);
        }

        @Override
        public void accepted() {
          // A front camera preview is mirrored and a back camera one is not. Playing only happens
          // when startPreview has already supplied a view, but the observer is told of acceptance
          // either way.
          if (mLocalVideoPlayer != null) {
            if (bFrontCamera) {
              mLocalVideoPlayer.setMirror(true);
            } else {
              mLocalVideoPlayer.setMirror(false);
            }
            mLocalStream.play(mLocalVideoPlayer);
          }
          mObserver.onVideoPreviewStateChanged_BJY(BJYRtcCommon.BJYStateCode.BJY_PREVIEW_ACCEPTED, 0);
        }
      };
  /**
   * 更换视频分辨率
   */
  @Override
  public void changeVideoResolutionByLevel(int videoLevel) {
    // The level is stored on the player so future streams use it; a live stream is resized only
    // after it reports isInitialize.
    if (mLivePlayer != null) {
      mLivePlayer.setVideoLevel(videoLevel);
    }
    if (mLocalStream != null && mLocalStream.isInitialize()) {
      // For example, a level whose info is 640x480 at 15 makes the capture switch to those values.
      // If no info exists for the level, the capture is left unchanged but the bitrate range is
      // still updated.
      VideoLevelInfo videoLevelInfo = mLivePlayer.getVideoLevelInfo(videoLevel);
      if (videoLevelInfo != null) {
        mLocalStream.changeCapture(
            videoLevelInfo.width, videoLevelInfo.height, videoLevelInfo.maxFramerate);
      }
      if (mRtcSession != null) {
        // Only the master camera session carries the local stream, so only its bitrate range is
        // refreshed.
        mRtcSession.updateBitrateRange();
      }
    }
  }

  private SFUSession.SFUSessionJoinedObserver sfuSessionJoinedObserver =
      new SFUSession.SFUSessionJoinedObserver() {
        // The session type selects which field to register, read at callback time. The session's
        // own id becomes the key, so a later join of the same session replaces its entry.
        @Override
        public void sfuJoined(Enums.BJYSessionType sessionType) {
          if (sessionType == Enums.BJYSessionType.BJY_SESSION_CAMERA_MASTER) {
            sessionsList.put(mRtcSession.getSessionId(), mRtcSession);
          } else if (sessionType == Enums.BJYSessionType.BJY_SESSION_CAMERA_BACKUP) {
            sessionsList.put(mRtc2Session.getSessionId(), mRtc2Session);
          } else if (sessionType == Enums.BJYSessionType.BJY_SESSION_SCREEN_MASTER) {
            sessionsList.put(mScreenSession.getSessionId(), mScreenSession);
          } else if (sessionType == Enums.BJYSessionType.BJY_SESSION_SCREEN_BACKUP) {
            sessionsList.put(mScreen2Session.getSessionId(), mScreen2Session);
          } else if (sessionType == Enums.BJYSessionType.BJY_SESSION_FILE_STREAM) {
            sessionsList.put(mFileSession.getSessionId(), mFileSession);
          }
        }
      };
}
