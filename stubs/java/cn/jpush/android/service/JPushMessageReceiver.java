// Stand-in for the JPush SDK's JPushMessageReceiver: turns a delivered custom-message broadcast into onMessage.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;

public class JPushMessageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("cn.jpush.android.intent.RECEIVE_MESSAGE".equals(intent.getAction())) {
			CustomMessage customMessage = new CustomMessage();
			customMessage.message = intent.getStringExtra("cn.jpush.android.MESSAGE");
			onMessage(context, customMessage);
		}
	}

	public void onMessage(Context context, CustomMessage customMessage) {
	}
}
