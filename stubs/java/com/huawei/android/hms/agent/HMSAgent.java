// Stand-in for Huawei's HMSAgent push helper: connect and getToken answer their handlers at once with 0.
package com.huawei.android.hms.agent;

import android.app.Activity;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public class HMSAgent {
	public static void connect(Activity activity, ConnectHandler handler) {
		handler.onConnect(0);
	}

	public static class Push {
		public static void getToken(GetTokenHandler handler) {
			handler.onResult(0);
		}
	}
}
