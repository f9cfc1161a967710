/*
 * Reads screen size, this app's version and the device's Android ID.
 */
package com.norlevel.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.provider.Settings;

public class MyDeviceBaseUtils {

	/** 屏幕宽度（像素），不需要 Context，可在静态初始化中调用 **/
	public static int getScreenW() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getScreenH() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	/** 当前版本号 versionCode **/
	public static int getCurrAppCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 0 stands for an unknown version code when the package lookup fails.
			return 0;
		}
	}

	/** 当前版本名 versionName **/
	public static String getCurrAppVer(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty string when the package lookup fails.
			return "";
		}
	}

	public static String getDeviceId(Context context) {
		// ANDROID_ID is a hex string from secure settings; from Android 8 on, it differs between
		// apps signed with different keys.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
