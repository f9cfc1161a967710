// Stand-in for Tencent's TRTC SDK TRTCCloudDef: the parameter classes and constants the app uses.
package com.tencent.trtc;

public class TRTCCloudDef {
	public static final int TRTC_APP_SCENE_VIDEOCALL = 0;
	public static final int TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT = 1;
	public static final int VIDEO_QOS_CONTROL_SERVER = 1;
	public static final int TRTC_VIDEO_QOS_PREFERENCE_CLEAR = 2;

	public static class TRTCParams {
		public int sdkAppId;
		public String userId;
		public String userSig;
		public int roomId;
		public String privateMapKey;
		public String businessInfo;

		public TRTCParams(int sdkAppId, String userId, String userSig, int roomId, String privateMapKey, String businessInfo) {
			this.sdkAppId = sdkAppId;
			this.userId = userId;
			this.userSig = userSig;
			this.roomId = roomId;
			this.privateMapKey = privateMapKey;
			this.businessInfo = businessInfo;
		}
	}

	public static class TRTCVideoEncParam {
		public int videoResolution;
		public int videoResolutionMode;
		public int videoFps;
		public int videoBitrate;
	}

	public static class TRTCNetworkQosParam {
		public int controlMode;
		public int preference;
	}

	public static class TRTCVolumeInfo {
		public String userId;
		public int volume;
	}

	public static class TRTCQuality {
		public String userId;
		public int quality;
	}

	/**
	 * Empty here, whereas the SDK's frame carries the pixel format, buffer, size and timestamp.
	 */
	public static class TRTCVideoFrame {
	}
}
