/*
 * Wraps an AMap location client that reports fixes to a caller's listener at a set interval. The
 * constructors chain down to the three-argument one, which defaults to 1000 ms and high accuracy,
 * and the client is built at once. startLocation begins reporting, stopLocation pauses it, and
 * onDestroy releases the client, after which start and stop do nothing.
 */
package cn.norlevel.wx110.act.base;

import cn.norlevel.wx110.act.MyApplet;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 定位,
 */
public class AMapLocationClientUtils {
	/** 定位发起端 **/
	private AMapLocationClient mLocationClient = null;
	/** 定位周期(单位:毫秒) **/
	private long time = 1000;
	/** 定位模式 **/
	private AMapLocationClientOption.AMapLocationMode mode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy;
	public AMapLocationClientUtils(AMapLocationListener l){
		this(l, 1000);
	}
	/**
	 * 
	 * @param l 回调函数
	 * @param time 单位:毫秒
	 */
	public AMapLocationClientUtils(AMapLocationListener l,long time){
		this(l,time,AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
	}
	/**
	 * 
	 * @param l 回调函数
	 * @param time 单位:毫秒
	 * @param mode 定位模式
	 */
	public AMapLocationClientUtils(AMapLocationListener l,long time,AMapLocationClientOption.AMapLocationMode mode){
		this.listener=l;
		this.time=time;
		this.mode=mode;
		// Field initializers run before this body, so mAMapLocationListener already exists when
		// the client is built here.
		initAMapLocationClientOption();
	}
	/** 回调 **/
	private AMapLocationListener listener;
    /***
	 * 定位监听
	 */
	private AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation location) {
			// The caller's listener is read at each callback, and if it is null the result is
			// ignored.
			if (listener != null)
				listener.onLocationChanged(location);
		}
	};
	private void initAMapLocationClientOption(){
		// Uses the application context so the client does not hold an activity. The 20-second
		// timeout, disabled cache and newest-result option are fixed; only mode and interval come
		// from the constructor.
		mLocationClient = new AMapLocationClient(MyApplet.getInstance().getApplicationContext());
		// 设置定位回调监听
		mLocationClient.setLocationListener(mAMapLocationListener);
		// 初始化定位参数
		AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
		// 设置定位模式
		mLocationOption.setLocationMode(mode);
		// 获取最新的定位结果
		mLocationOption.setOnceLocationLatest(true);
		// 设置超时时间
		mLocationOption.setHttpTimeOut(20000);
		// 设置缓存定位
		mLocationOption.setLocationCacheEnable(false);
		// 设置定位间隔
		mLocationOption.setInterval(time);
		// 设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
	}
	/***
	 * 开始定位
	 */
	public void startLocation() {
		if (mLocationClient != null) {
			mLocationClient.startLocation();
		}
	}
	/***
	 * 停止定位
	 */
	public void stopLocation() {
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
		}
	}
	/***
	 * 关闭service的同时还需要调用onDestroy()方法销毁定位点。
	 */
	public void onDestroy() {
		stopLocation();
		if (mLocationClient != null) {
			mLocationClient.onDestroy();
			// Nulled so a later start or stop does nothing instead of touching a destroyed client.
			mLocationClient=null;
		}
	}
}
