/*
 * Handles JPush custom messages by parsing the message text as JSON and branching on its cmd
 * field. A cmd of 100 opens the incoming-call screen for the given room, and 101 broadcasts the
 * exit-room action. Other cmd values do nothing. Malformed JSON and missing fields are caught and
 * dropped silently.
 */
package cn.norlevel.wx110.act;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.norlevel.actbase.IBroadcastAction;
import com.norlevel.utils.ParamsCheckUtils;

import org.json.JSONObject;

/**
 * 自定义消息接收器
 */
public class MyReceiver extends JPushMessageReceiver {

	// 重写接收自定义消息回调
	@Override
	public void onMessage(Context context, CustomMessage customMessage) {
		try {
			String message = customMessage.message;
			JSONObject jsonObject = new JSONObject(message);
			if (jsonObject.length() > 0) {
				int cmd = jsonObject.getInt("cmd");
				if (cmd == 100) {// 呼叫中心
					startCallRevAct(context, jsonObject);
				} else if (cmd == 101) {// 视频通话结束
					context.sendBroadcast(new Intent(IBroadcastAction.ACTION_EXIT_ROOM));
				}
			}
		} catch (Exception e) {
		}
	}

	// 进入呼叫中心
	private void startCallRevAct(Context context, JSONObject jsonObject) {
		try {
			// getString throws when userid is absent, so a message without userid never opens the
			// call screen.
			jsonObject.getString("userid");
			int roomid = jsonObject.getInt("roomid");// 房间号
			if (!ParamsCheckUtils.isNull(roomid)) {
				Intent intent = new Intent(context, CallRevAct.class);
				intent.putExtra("ROOM_ID", roomid);
				// NEW_TASK is required because a receiver's context is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				context.sendBroadcast(new Intent(IBroadcastAction.ACTION_EXIT_CALL));
				MyApplet.getInstance().IS_REV_CALL = roomid;
			}
		} catch (Exception e) {
		}
	}
}
