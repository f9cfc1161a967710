// Stand-in for Tencent's TRTC SDK TRTCCloud: records what the app sets and answers room entry and exit on the main thread.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * No media flows: the public fields hold the last value each call set, for a run to inspect.
 */
public class TRTCCloud {
	private static TRTCCloud instance;

	public TRTCCloudListener listener;
	public TRTCCloudDef.TRTCParams params;
	public int scene;
	public boolean inRoom;
	public TRTCCloudDef.TRTCVideoEncParam videoEncParam;
	public TRTCCloudDef.TRTCNetworkQosParam networkQosParam;
	public boolean customVideoCapture;
	/** The local preview's view, null while the preview is stopped. */
	public TXCloudVideoView localPreviewView;
	public boolean frontCamera;
	public boolean localAudio;
	public int[] beautyStyle;
	public int micVolumeOnMixing;
	public int localViewFillMode;
	public int localViewRotation;
	public int localViewMirror;
	public boolean videoEncoderMirror;
	public int audioRoute;
	public int gSensorMode;
	public int audioVolumeEvaluationInterval;
	/** Views of the started remote streams and sub streams, by user id. */
	public final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
	public final Map<String, TXCloudVideoView> remoteSubStreamViews = new HashMap<>();
	public final Map<String, Integer> remoteViewFillModes = new HashMap<>();
	public final Map<String, Integer> remoteSubStreamViewFillModes = new HashMap<>();
	public final Set<String> mutedRemoteAudio = new HashSet<>();

	public static synchronized TRTCCloud sharedInstance(Context context) {
		if (instance == null) {
			instance = new TRTCCloud();
		}
		return instance;
	}

	/**
	 * Answers still waiting for the destroyed instance are not delivered.
	 */
	public static synchronized void destroySharedInstance() {
		if (instance != null) {
			instance.listener = null;
			instance = null;
		}
	}

	public void setListener(TRTCCloudListener listener) {
		this.listener = listener;
	}

	/**
	 * Answers onEnterRoom(0) on the main thread.
	 */
	public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
		this.params = params;
		this.scene = scene;
		inRoom = true;
		// Tencent's SDK reports a positive elapsed time in milliseconds on success and a negative
		// error code on failure; this stub always passes 0 and never fails.
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) {
				listener.onEnterRoom(0);
			}
		});
	}

	/**
	 * Answers onExitRoom(0) on the main thread.
	 */
	public void exitRoom() {
		inRoom = false;
		remoteViews.clear();
		remoteSubStreamViews.clear();
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) {
				listener.onExitRoom(0);
			}
		});
	}

	public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
		videoEncParam = param;
	}

	public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) {
		networkQosParam = param;
	}

	public void enableCustomVideoCapture(boolean enable) {
		customVideoCapture = enable;
	}

	/**
	 * No camera opens and nothing is drawn into the view, unlike the SDK; the call only records
	 * the camera choice and the view.
	 */
	public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
		this.frontCamera = frontCamera;
		localPreviewView = view;
	}

	public void stopLocalPreview() {
		localPreviewView = null;
	}

	public void switchCamera() {
		frontCamera = !frontCamera;
	}

	/**
	 * No microphone is opened; only the flag changes.
	 */
	public void startLocalAudio() {
		localAudio = true;
	}

	public void stopLocalAudio() {
		localAudio = false;
	}

	public void setBeautyStyle(int style, int beauty, int white, int ruddiness) {
		beautyStyle = new int[]{style, beauty, white, ruddiness};
	}

	public void setMicVolumeOnMixing(int volume) {
		micVolumeOnMixing = volume;
	}

	public void setLocalViewFillMode(int mode) {
		localViewFillMode = mode;
	}

	public void setLocalViewRotation(int rotation) {
		localViewRotation = rotation;
	}

	public void setLocalViewMirror(int mirrorType) {
		localViewMirror = mirrorType;
	}

	public void setVideoEncoderMirror(boolean mirror) {
		videoEncoderMirror = mirror;
	}

	public void setAudioRoute(int route) {
		audioRoute = route;
	}

	public void setGSensorMode(int mode) {
		gSensorMode = mode;
	}

	public void enableAudioVolumeEvaluation(int intervalMs) {
		audioVolumeEvaluationInterval = intervalMs;
	}

	public void startRemoteView(String userId, TXCloudVideoView view) {
		remoteViews.put(userId, view);
	}

	public void stopRemoteView(String userId) {
		remoteViews.remove(userId);
	}

	public void setRemoteViewFillMode(String userId, int mode) {
		remoteViewFillModes.put(userId, mode);
	}

	public void startRemoteSubStreamView(String userId, TXCloudVideoView view) {
		remoteSubStreamViews.put(userId, view);
	}

	public void stopRemoteSubStreamView(String userId) {
		remoteSubStreamViews.remove(userId);
	}

	public void setRemoteSubStreamViewFillMode(String userId, int mode) {
		remoteSubStreamViewFillModes.put(userId, mode);
	}

	public void muteRemoteAudio(String userId, boolean mute) {
		if (mute) {
			mutedRemoteAudio.add(userId);
		} else {
			mutedRemoteAudio.remove(userId);
		}
	}
}
