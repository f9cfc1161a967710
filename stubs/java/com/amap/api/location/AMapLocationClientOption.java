// Stand-in for the AMap location SDK's AMapLocationClientOption: records the client's settings; only the interval changes what the stand-in client does.
package com.amap.api.location;

public class AMapLocationClientOption {
	public enum AMapLocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
	/** Milliseconds between two results. */
	long interval = 2000;
	boolean onceLocationLatest;
	long httpTimeOut;
	boolean locationCacheEnable;
	boolean needAddress = true;
	boolean wifiActiveScan = true;
	boolean mockEnable;

	/**
	 * Only stored: AMap's own client uses this mode to choose between GPS positioning, network
	 * positioning or both.
	 */
	public void setLocationMode(AMapLocationMode locationMode) {
		this.locationMode = locationMode;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setOnceLocationLatest(boolean onceLocationLatest) {
		this.onceLocationLatest = onceLocationLatest;
	}

	public void setHttpTimeOut(long httpTimeOut) {
		this.httpTimeOut = httpTimeOut;
	}

	public void setLocationCacheEnable(boolean locationCacheEnable) {
		this.locationCacheEnable = locationCacheEnable;
	}

	public void setNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setWifiActiveScan(boolean wifiActiveScan) {
		this.wifiActiveScan = wifiActiveScan;
	}

	public void setMockEnable(boolean mockEnable) {
		this.mockEnable = mockEnable;
	}
}
