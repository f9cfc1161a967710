// Stand-in for Tencent's TRTC SDK TRTCCloudListener: the callbacks the app overrides, empty by default.
package com.tencent.trtc;

import android.os.Bundle;

import java.util.ArrayList;

public abstract class TRTCCloudListener {
	public interface TRTCVideoRenderListener {
		void onRenderVideoFrame(String userId, int streamType, TRTCCloudDef.TRTCVideoFrame frame);
	}

	public void onEnterRoom(long result) {
	}

	public void onExitRoom(int reason) {
	}

	public void onError(int errCode, String errMsg, Bundle extraInfo) {
	}

	public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
	}

	public void onRemoteUserEnterRoom(String userId) {
	}

	public void onRemoteUserLeaveRoom(String userId, int reason) {
	}

	public void onUserVideoAvailable(String userId, boolean available) {
	}

	public void onUserSubStreamAvailable(String userId, boolean available) {
	}

	public void onUserAudioAvailable(String userId, boolean available) {
	}

	public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
	}

	public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
	}

	public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
	}

	public void onStatistics(TRTCStatistics statistics) {
	}

	public void onConnectOtherRoom(String userId, int errCode, String errMsg) {
	}

	public void onDisConnectOtherRoom(int errCode, String errMsg) {
	}

	public void onStartPublishCDNStream(int err, String errMsg) {
	}

	public void onStopPublishCDNStream(int err, String errMsg) {
	}
}
