/*
 * Holds the process in the foreground so the system is less likely to kill it; binding is refused.
 */
package cn.norlevel.wx110.act;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norlevel.update.base.NotificationBean;

/**
 * Keep-alive service: runs in the foreground with a notification that opens MainTabAct.
 */
public class DaemonService extends Service {
	/**
	 * startForeground rejects an id of 0, so this must stay nonzero.
	 */
	private static final int NOTIFICATION_ID = 1;

	@Override
	public void onCreate() {
		super.onCreate();
		startForeground(NOTIFICATION_ID, new NotificationBean(this, R.drawable.ic_info,
				getString(R.string.app_name), System.currentTimeMillis()));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after killing it.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
