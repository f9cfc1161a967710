// Stand-in for the AMap location SDK's AMapLocation: an Android Location with AMap's error code, location type, city code, address and POI name.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	/** Location types: 1 a GPS fix, 5 a network fix, 6 a cell-tower fix. */
	public static final int LOCATION_TYPE_CELL = 6;

	/** 0 for a fix; 12 when the device has no fix. */
	int errorCode;
	int locationType;
	String cityCode;
	private String address;
	private String poiName;

	public AMapLocation(String provider) {
		super(provider);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public int getLocationType() {
		return locationType;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPoiName() {
		return poiName;
	}

	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}
}
