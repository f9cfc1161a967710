/*
 * Keeps the CPU awake with one partial wake lock. Acquire creates and takes it only when none is
 * held; release frees it and clears the field, so the next acquire makes a new one.
 */
package cn.norlevel.wx110.act.base;

import android.content.Context;
import android.os.PowerManager;

/**
 * 保持CPU唤醒
 */
public class AcquireWakeLockUtils {
	private PowerManager.WakeLock wakeLock=null;
	private Context context;
	public AcquireWakeLockUtils(Context context){
		this.context=context;
	}
	/**
	 * CPU保持开启状态
	 */
	public void acquireWakeLock() {
		if (wakeLock == null) {			
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE, "MyLocationService");
			if (null != wakeLock) {
				wakeLock.acquire();
			}
		}
	}

	/**
	 * 释放CPU
	 */
	public void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}
}
