// Stand-in for the JPush SDK's JPushInterface: one registration id per install, kept in SharedPreferences.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
	public static synchronized String getRegistrationID(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
		String id = preferences.getString("registration_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString("registration_id", id).commit();
		}
		return id;
	}
}
