/*
 * Vibrates the device once with a fixed short-then-long pattern through the system vibrator
 * service.
 */
package com.norlevel.utils;

import android.content.Context;
import android.os.Vibrator;

/**震动*/
public class VibratorUtils {

	/**震动<br>
	 * 需要申明的权限
	 * <uses-permission android:name="android.permission.VIBRATE" />
	 */
	public static void vibrator(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		/**
         * 震动模式：等待100ms，震动10ms，再等待100ms，震动1000ms；第二个参数-1表示不重复
         * */
        long[] pattern = {100,10,100,1000}; 
	        vibrator.vibrate(pattern,-1);
	}
}
