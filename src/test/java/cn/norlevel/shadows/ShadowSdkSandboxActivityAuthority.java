package cn.norlevel.shadows;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix: activities started by a LocalActivityManager are never SDK sandbox activities (the
 * real check fails on the host).
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false,
		minSdk = Build.VERSION_CODES.VANILLA_ICE_CREAM)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
