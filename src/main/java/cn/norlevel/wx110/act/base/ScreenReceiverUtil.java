/*
 * Registers one receiver for the screen-on, screen-off and unlock broadcasts and turns each into a
 * call on the listener. setScreenReceiverListener starts listening and stopScreenReceiverListener
 * ends it.
 */
package cn.norlevel.wx110.act.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听锁屏广播: hands screen on, screen off and unlock to a SreenStateListener.
 */
public class ScreenReceiverUtil {
	public interface SreenStateListener {
		void onSreenOn();

		void onSreenOff();

		void onUserPresent();
	}

	private Context mContext;
	private SreenStateListener mStateListener;
	private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// No other action can arrive, since the filter holds only these three.
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				mStateListener.onSreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				mStateListener.onSreenOff();
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				mStateListener.onUserPresent();
			}
		}
	};

	public ScreenReceiverUtil(Context context) {
		this.mContext = context;
	}

	public void setScreenReceiverListener(SreenStateListener listener) {
		mStateListener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		// Screen-on and screen-off broadcasts are delivered only to receivers registered in code,
		// which is why registration happens here.
		mContext.registerReceiver(mScreenReceiver, filter);
	}

	public void stopScreenReceiverListener() {
		// Call only after setScreenReceiverListener, because unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		mContext.unregisterReceiver(mScreenReceiver);
	}
}
