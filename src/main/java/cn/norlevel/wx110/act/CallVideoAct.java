/*
 * Joins a TRTC video-call room whose number comes from the ROOM_ID intent extra, shows local and
 * remote video in a TRTCVideoViewLayout, and leaves when the user confirms hanging up, an exit
 * broadcast arrives, or a server poll fails. onCreate builds the room parameters from the
 * logged-in user's data, registers a weakly held SDK listener and calls enterRoom, which applies
 * encoder, audio and view settings before entering. SDK callbacks in TRTCCloudListenerImpl and UI
 * toggles in layoutListener both act on the shared trtcCloud and mVideoViewLayout. A Handler loop
 * sends an HTTP request for the room every five seconds and reschedules itself only while the
 * result is OK.
 */
package cn.norlevel.wx110.act;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.norlevel.entity.DataInstance;
import cn.norlevel.protocol.ExitRoomRun;
import cn.norlevel.protocol.LoginRun;
import cn.norlevel.wx110.act.base.ExitCallOut;
import cn.norlevel.wx110.act.base.TRTCVideoViewLayout;

import com.norlevel.actbase.HttpMyActBase;
import com.norlevel.actbase.IBroadcastAction;
import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.view.ConfirmDialog;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;

public class CallVideoAct extends HttpMyActBase {
    /**
     * Obtained in onCreate from the SDK's shared instance and set to null in onDestroy after that
     * instance is destroyed, which is why exitRoom checks it for null.
     */
    private TRTCCloud trtcCloud;
    private TRTCCloudDef.TRTCParams trtcParams;
    private TRTCVideoViewLayout mVideoViewLayout;
    private TRTCCloudListenerImpl trtcListener;
    private MediaPlayer mMediaPlayer;
    /**
     * Kept so showExitCallDialog can tell whether a hang-up dialog is already on screen.
     */
    private ExitCallOut exitPop;
    /**
     * Users whose main video is currently available; filled and emptied by the listener's video
     * and leave callbacks and cleared before each enterRoom.
     */
    private HashSet<String> mRoomMembers = new HashSet<>();
    /**
     * -1 marks a missing or invalid room; onCreate finishes on it and the exit broadcast resets it
     * to -1.
     */
    private int roomId = -1;

    /**
     * Reacts to per-user toggles made in the layout's UI, as opposed to TRTCCloudListenerImpl,
     * which reacts to SDK events.
     */
    private TRTCVideoViewLayout.ITRTCVideoViewLayoutListener layoutListener = new TRTCVideoViewLayout.ITRTCVideoViewLayoutListener() {

        @Override
        public void onEnableRemoteVideo(final String userId, boolean enable) {
            if (enable) {
                // Only a view the layout already holds for this user is used; unlike the SDK
                // callbacks, nothing creates one, so an unknown user is ignored.
                final TXCloudVideoView renderView = mVideoViewLayout.getCloudVideoViewByUseId(userId);
                if (renderView != null) {
                    trtcCloud.setRemoteViewFillMode(userId, 1);
                    trtcCloud.startRemoteView(userId, renderView);
                    // The SDK calls run here, but the view update is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            renderView.setUserId(userId);
                            mVideoViewLayout.freshToolbarLayoutOnMemberEnter(userId);
                        }
                    });
                }
            } else {
                trtcCloud.stopRemoteView(userId);
            }
        }

        @Override
        public void onEnableRemoteAudio(String userId, boolean enable) {
            // Enabling audio in the UI means unmuting in the SDK, hence the inverted flag.
            trtcCloud.muteRemoteAudio(userId, !enable);
        }

        @Override
        public void onChangeVideoFillMode(String userId, boolean isFillMode) {
            // 0 selects fill and 1 fit, as for the local view. Remote views started elsewhere in
            // this class always use 1.
            trtcCloud.setRemoteViewFillMode(userId, isFillMode ? 0 : 1);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().getExtras() != null) {
            // A missing extra leaves roomId at -1, so it is rejected just below.
            roomId = getIntent().getIntExtra("ROOM_ID", -1);
        }
        if (roomId == -1) {
            showErrorToast("房间号错误");
            finish();
            return;
        }
        // The content view must be inflated before findViewById can find the layout.
        addViewFillInRoot(R.layout.act_video_link);
        LoginRun.LoginResultBean userBody = DataInstance.getInstance().getUserBody();
        int sdkappid = userBody.getSdkappid();
        String userId = userBody.getUSER_ID();
        String usersig = userBody.getUsersig();
        String privateMapKey = userBody.getPrivateMapKey();
        // The last argument is passed as an empty string.
        trtcParams = new TRTCCloudDef.TRTCParams(sdkappid, userId, usersig, roomId, privateMapKey, "");

        mVideoViewLayout = findViewById(R.id.ll_mainview);
        mVideoViewLayout.setUserId(trtcParams.userId);
        mVideoViewLayout.setListener(layoutListener);
        // The first view slot is bound to the local user here so that startLocalVideo, which looks
        // the view up by user id, finds it during enterRoom.
        mVideoViewLayout.getCloudVideoViewByIndex(0).setUserId(trtcParams.userId);

        // The listener holds the activity only through a WeakReference, so the SDK's shared
        // instance does not keep a finished activity alive.
        trtcListener = new TRTCCloudListenerImpl(this);
        trtcCloud = TRTCCloud.sharedInstance(this);
        trtcCloud.setListener(trtcListener);

        // Runs after the layout and listener are set up, because enterRoom configures views and
        // the SDK reports results to the listener.
        enterRoom();
        findViewById(R.id.btn_reject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitCallDialog();
            }
        });
        // Starts the five-second poll loop; each successful reply in onHttpResult schedules the
        // next one.
        handler.sendEmptyMessageDelayed(ID_EXIT_ROOM, 5 * 1000);
        findViewById(R.id.btn_recorder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trtcCloud.switchCamera();
            }
        });
    }



    @Override
    protected void onBroadcastReceiverListener(Context context, Intent intent) {
        if(IBroadcastAction.ACTION_EXIT_ROOM.equals(intent.getAction())){
            // Resetting roomId means any poll still queued sends -1 rather than the old room.
            roomId = -1;
            exitRoom();
            finish();
        }
        super.onBroadcastReceiverListener(context, intent);
    }

    private void mediaStop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void showExitCallDialog() {
        // Prevents stacking a second dialog when back or reject is pressed again while one is
        // showing.
        if (exitPop != null && exitPop.isShowing()) {
            return;
        }
        exitPop = new ExitCallOut(this, null);
        exitPop.setOnDialogOKListener(new ConfirmDialog.OnDialogOKListener() {

            @Override
            public void onOKItem(Object data) {
                // Releases any player left from an earlier confirmation before a new one is
                // created.
                mediaStop();
                mMediaPlayer = MediaPlayer.create(CallVideoAct.this, R.raw.close_video);
                mMediaPlayer.setLooping(false);
                mMediaPlayer.start();
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Only asks the SDK to leave; the activity is finished later by the
                        // listener's onExitRoom.
                        exitRoom();
                    }
                });
                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // If the sound cannot play, the activity leaves and finishes at once
                        // instead of waiting for onExitRoom.
                        exitRoom();
                        finish();
                        return true;
                    }
                });
            }

            @Override
            public void onCancelItem(Object data) {

            }
        });
        exitPop.show();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; it goes through the same confirmation as the
        // reject button.
        showExitCallDialog();
    }

    private void enterRoom() {
        // Encoder and QoS settings are applied before the preview starts and the room is entered,
        // so the first published frames already use them.
        setTRTCCloudParam();
        startLocalVideo(true);// 开启本地视频
        trtcCloud.setBeautyStyle(0, 5, 5, 5);
        trtcCloud.setMicVolumeOnMixing(200);
        setVideoFillMode(true);
        setVideoRotation(true);
        enableAudioCapture(true);
        enableAudioHandFree(true);
        enableGSensor(true);
        enableAudioVolumeEvaluation(true);
        enableVideoEncMirror(true);
        setLocalViewMirrorMode(0);
        // Clears members left from a previous session before the SDK starts reporting users again.
        mRoomMembers.clear();
        trtcCloud.enterRoom(trtcParams, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);// 进入视频通话房间
    }

    /**
     * 大画面的编码器参数设置
     * 设置视频编码器相关参数，包括分辨率、帧率、码率，以及网络流控参数
     */
    private void setTRTCCloudParam() {
        // 视频分辨率 360 * 640
        // 视频帧率 15
        // 视频码率 600kpbs
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        // The encoder values are set as literal numbers rather than SDK constants.
        encParam.videoResolution = 108;
        encParam.videoFps = 15;
        encParam.videoBitrate = 600;
        encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        trtcCloud.setVideoEncoderParam(encParam);

        TRTCCloudDef.TRTCNetworkQosParam qosParam = new TRTCCloudDef.TRTCNetworkQosParam();
        // Bandwidth control is left to the server, and the preference favours a clear picture.
        qosParam.controlMode = TRTCCloudDef.VIDEO_QOS_CONTROL_SERVER;
        qosParam.preference = TRTCCloudDef.TRTC_VIDEO_QOS_PREFERENCE_CLEAR;
        trtcCloud.setNetworkQosParam(qosParam);
    }

    private void startLocalVideo(boolean enable) {
        // Relies on the view bound to the local user id in onCreate; without that binding this
        // lookup would find no view.
        TXCloudVideoView localView = mVideoViewLayout.getCloudVideoViewByUseId(trtcParams.userId);
        localView.setUserId(trtcParams.userId);
        localView.setVisibility(View.VISIBLE);
        if (enable) {
            trtcCloud.enableCustomVideoCapture(false);
            trtcCloud.startLocalPreview(true, localView);
        } else {
            trtcCloud.stopLocalPreview();
        }
    }

    private void exitRoom() {
        // May be reached after onDestroy has cleared trtcCloud, so a null reference is skipped.
        if (trtcCloud != null) {
            trtcCloud.exitRoom();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaStop();
        // Destroying the shared SDK instance ends its use by this activity; trtcCloud is then
        // nulled so later exitRoom calls do nothing.
        TRTCCloud.destroySharedInstance();
        trtcCloud = null;
        // Removes a pending poll so the Handler does not send a request after the activity is
        // gone.
        if (handler.hasMessages(ID_EXIT_ROOM)) {
            handler.removeMessages(ID_EXIT_ROOM);
        }
    }

    private final static int ID_EXIT_ROOM = 16;
    /**
     * Drives the poll: each ID_EXIT_ROOM message sends one request for roomId; the reply arrives
     * in onHttpResult, which decides whether to schedule the next message.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (ID_EXIT_ROOM == msg.what) {
                quickHttpRequest(ID_EXIT_ROOM, new ExitRoomRun(roomId));
                hideLoading();
            }
        }
    };

    @Override
    protected void onHttpResult(int what, HttpResultBeanBase result, Object tag) {
        if (what == ID_EXIT_ROOM) {
            if (result.isOK()) {
                // An OK reply keeps the call alive for another five seconds; any other reply ends
                // it.
                handler.sendEmptyMessageDelayed(ID_EXIT_ROOM, 5 * 1000);
            } else {
                exitRoom();
                finish();
            }
        }
    }

    private void setVideoFillMode(boolean fill) {
        // true maps to 0 and false to 1; enterRoom passes true.
        if (fill) {
            trtcCloud.setLocalViewFillMode(0);
        } else {
            trtcCloud.setLocalViewFillMode(1);
        }
    }

    private void setVideoRotation(boolean enable) {
        if (enable) {
            // enterRoom passes true, so rotation 0 is used.
            trtcCloud.setLocalViewRotation(0);
        } else {
            trtcCloud.setLocalViewRotation(1);
        }
    }

    private void enableAudioCapture(boolean enable) {
        if (enable) {
            trtcCloud.startLocalAudio();
        } else {
            trtcCloud.stopLocalAudio();
        }
    }

    private void enableAudioHandFree(boolean enable) {
        if (enable) {
            // true maps to route 0 and false to route 1; enterRoom passes true.
            trtcCloud.setAudioRoute(0);
        } else {
            trtcCloud.setAudioRoute(1);
        }
    }

    private void enableVideoEncMirror(boolean enable) {
        trtcCloud.setVideoEncoderMirror(enable);
    }

    private void setLocalViewMirrorMode(int mirrorMode) {
        trtcCloud.setLocalViewMirror(mirrorMode);
    }

    private void enableGSensor(boolean enable) {
        if (enable) {
            // true selects mode 2 and false mode 0.
            trtcCloud.setGSensorMode(2);
        } else {
            trtcCloud.setGSensorMode(0);
        }
    }

    private void enableAudioVolumeEvaluation(boolean enable) {
        if (enable) {
            // The SDK reports volumes every 200 ms through onUserVoiceVolume; 0 turns reporting
            // off, and the volume bars are hidden as well.
            trtcCloud.enableAudioVolumeEvaluation(200);
        } else {
            trtcCloud.enableAudioVolumeEvaluation(0);
            mVideoViewLayout.hideAudioVolumeProgressBar();
        }
    }


    /**
     * Receives SDK events and applies them to the activity; each callback fetches the activity
     * from the weak reference and, except the volume callback, does nothing if it has been
     * collected.
     */
    class TRTCCloudListenerImpl extends TRTCCloudListener implements TRTCCloudListener.TRTCVideoRenderListener {

        private WeakReference<CallVideoAct> mContext;

        public TRTCCloudListenerImpl(CallVideoAct activity) {
            super();
            mContext = new WeakReference<>(activity);
        }

        @Override
        public void onEnterRoom(long result) {
            CallVideoAct activity = mContext.get();
            if (activity != null) {
                // Lets the layout update itself once the SDK reports the entry attempt, whatever
                // the result value is.
                activity.mVideoViewLayout.onRoomEnter();
            }
        }

        @Override
        public void onExitRoom(int reason) {
            CallVideoAct activity = mContext.get();
            if (activity != null) {
                // The normal end of a call: every path that calls exitRoom and does not finish
                // directly relies on this callback to close the screen.
                activity.finish();
            }
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            CallVideoAct activity = mContext.get();
            if (activity != null) {
                // showErrorToast is called on the enclosing activity instance, not through the
                // weak reference.
                showErrorToast(errMsg);
                // For this one error code the room is also left, which in turn triggers onExitRoom
                // and finishes the activity.
                if (errCode == -3301) {
                    activity.exitRoom();
                }
            }
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            // 房间中的远端用户 userId 进入了房间
            CallVideoAct activity = mContext.get();
            if (activity != null) {
                // onMemberEnter returns the view for this user, creating a slot if needed, or null
                // when none is available.
                TXCloudVideoView renderView = activity.mVideoViewLayout.onMemberEnter(userId);
                if (renderView != null) {
                    renderView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            // 房间中的远端用户 userId 因为 reason 原因离开了房间
            CallVideoAct activity = mContext.get();
            if (activity != null) {
                // Both the main and the auxiliary stream are stopped, since either may have been
                // started for this user.
                activity.trtcCloud.stopRemoteView(userId);
                activity.trtcCloud.stopRemoteSubStreamView(userId);
                activity.mVideoViewLayout.onMemberLeave(userId);
                activity.mRoomMembers.remove(userId);
            }
        }

        @Override
        public void onUserVideoAvailable(final String userId, boolean available) {
            // 房间中的远端用户 userId 打开/关闭画面
            final CallVideoAct activity = mContext.get();
            if (activity != null) {
                if (available == true) {
                    // Remote views are started with fill mode 1, the same default used by
                    // layoutListener.
                    final TXCloudVideoView renderView = activity.mVideoViewLayout.onMemberEnter(userId);
                    if (renderView != null) {
                        activity.trtcCloud.setRemoteViewFillMode(userId, 1);
                        activity.trtcCloud.startRemoteView(userId, renderView);
                        // The SDK calls run on the callback thread, while the view change is
                        // posted to the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                renderView.setUserId(userId);
                            }
                        });
                    }
                    activity.mRoomMembers.add(userId);
                } else {
                    activity.trtcCloud.stopRemoteView(userId);
                    activity.mRoomMembers.remove(userId);
                }
                // Runs for both values so the layout always reflects the latest availability.
                activity.mVideoViewLayout.updateVideoStatus(userId, available);
            }
        }

        @Override
        public void onUserSubStreamAvailable(final String userId, boolean available) {
            // 房间中的远端用户 userId 打开/关闭辅流
            final CallVideoAct activity = mContext.get();
            if (activity != null) {
                if (available == true) {
                    // The auxiliary stream uses the same view that onMemberEnter returns for the
                    // user's main stream.
                    final TXCloudVideoView renderView = activity.mVideoViewLayout.onMemberEnter(userId);
                    if (renderView != null) {
                        activity.trtcCloud.setRemoteSubStreamViewFillMode(userId, 1);
                        activity.trtcCloud.startRemoteSubStreamView(userId, renderView);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                renderView.setUserId(userId);
                            }
                        });
                    }
                } else {
                    activity.trtcCloud.stopRemoteSubStreamView(userId);
                    // Removes the user's slot from the layout, not only the auxiliary view, and
                    // leaves mRoomMembers unchanged.
                    activity.mVideoViewLayout.onMemberLeave(userId);
                }
            }
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            // 房间中的远端用户 userId 打开/关闭声音
            CallVideoAct activity = mContext.get();
            if (activity != null) {
                // Only availability creates or reveals a slot; audio becoming unavailable changes
                // nothing here.
                if (available) {
                    TXCloudVideoView renderView = activity.mVideoViewLayout.onMemberEnter(userId);
                    if (renderView != null) {
                        renderView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
            // 房间中的远端用户 userId 首帧画面渲染完成
            CallVideoAct activity = mContext.get();
            if (activity != null) {
                // The toolbar is refreshed only once a first frame has rendered.
                activity.mVideoViewLayout.freshToolbarLayoutOnMemberEnter(userId);
            }
        }

        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
            // 报告房间内用户语音音量
            for (int j = 0; j < userVolumes.size(); j++) {
                CallVideoAct activity = mContext.get();
                activity.mVideoViewLayout.updateAudioVolume(userVolumes.get(j).userId, userVolumes.get(j).volume);
            }
        }

        @Override
        public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {
            CallVideoAct activity = mContext.get();
            if (activity != null) {
                // The local quality is applied first, then each remote user's entry in the list.
                activity.mVideoViewLayout.updateNetworkQuality(trtcQuality.userId, trtcQuality.quality);
                for (TRTCCloudDef.TRTCQuality quality : arrayList) {
                    activity.mVideoViewLayout.updateNetworkQuality(quality.userId, quality.quality);
                }
            }
        }

        /**
         * This and the remaining callbacks, including the render-listener method, do nothing.
         */
        @Override
        public void onConnectOtherRoom(String userId, int errCode, String errMsg) {

        }

        @Override
        public void onDisConnectOtherRoom(int errCode, String errMsg) {
        }

        @Override
        public void onStatistics(TRTCStatistics statis) {
        }

        @Override
        public void onStartPublishCDNStream(int err, String errMsg) {
        }

        @Override
        public void onStopPublishCDNStream(int err, String errMsg) {
        }

        @Override
        public void onWarning(int warningCode, String warningMsg, Bundle bundle) {

        }

        @Override
        public void onRenderVideoFrame(String userId, int streamType, TRTCCloudDef.TRTCVideoFrame frame) {
        }
    }
}
