package cn.norlevel.wx110.act.base;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * 界面状态工具
 */
public class ActivityUtils {
	/**
	 * True when className is the top activity of this app's most recent task.
	 */
	public static boolean isForeground(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		if (list != null && !list.isEmpty()) {
			ComponentName top = list.get(0).topActivity;
			return top != null && className.equals(top.getClassName());
		}
		return false;
	}
}
