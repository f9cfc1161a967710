// Stand-in for Huawei push's PushReceiver: hands a token registration broadcast to onToken.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.huawei.android.push.intent.REGISTRATION".equals(intent.getAction())) {
			onToken(context, intent.getStringExtra("device_token"), intent.getExtras());
		}
	}

	public void onToken(Context context, String token, Bundle extras) {
	}
}
