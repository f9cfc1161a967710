// Stand-in for the AMap location SDK's AMapLocationClient: takes the device's fix from Android's LocationManager and hands it to the listener every interval.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private final Runnable locateTask = new Runnable() {
		@Override
		public void run() {
			// The next round is queued before the listener runs, so a listener that stops the
			// client also cancels it.
			handler.postDelayed(this, option.interval);
			if (listener != null) {
				listener.onLocationChanged(currentLocation());
			}
		}
	};

	public AMapLocationClient(Context context) {
		this.context = context;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	/**
	 * The first result is posted at once, then one every interval until stopLocation.
	 */
	public void startLocation() {
		handler.removeCallbacks(locateTask);
		handler.post(locateTask);
	}

	public void stopLocation() {
		handler.removeCallbacks(locateTask);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	/**
	 * The newest fix of the GPS provider (location type 1), else of the network provider (type 5);
	 * its extras may carry "cityCode", "address" and "poiName". Without a fix, error code 12.
	 */
	private AMapLocation currentLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		int locationType = 1;
		if (fix == null) {
			fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			locationType = 5;
		}
		if (fix == null) {
			AMapLocation none = new AMapLocation("");
			none.errorCode = 12;
			return none;
		}
		AMapLocation location = new AMapLocation(fix.getProvider());
		location.set(fix);
		location.locationType = locationType;
		Bundle extras = fix.getExtras();
		if (extras != null) {
			location.cityCode = extras.getString("cityCode");
			location.setAddress(extras.getString("address"));
			location.setPoiName(extras.getString("poiName"));
		}
		return location;
	}
}
