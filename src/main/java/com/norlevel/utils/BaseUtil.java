/*
 * Calls a number directly when CALL_PHONE is granted, otherwise opens the dialer with it.
 */
package com.norlevel.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class BaseUtil {

	/**
	 * 拨打电话：有拨号权限时直接呼出，否则打开拨号盘
	 */
	public static void Call(Context context, String number) {
		String action = context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
				? Intent.ACTION_CALL : Intent.ACTION_DIAL;
		Intent intent = new Intent(action, Uri.parse("tel:" + number));
		// A context that is not an Activity has no task, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
