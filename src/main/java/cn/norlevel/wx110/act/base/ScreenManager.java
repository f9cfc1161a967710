package cn.norlevel.wx110.act.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import cn.norlevel.wx110.act.InfoBaseAct;

import java.lang.ref.WeakReference;

/**
 * 锁屏时的一像素界面: startActivity opens InfoBaseAct while the screen is off, finishActivity
 * closes it again when the screen comes on.
 */
public class ScreenManager {
	private static ScreenManager mScreenManager;
	private Context mContext;
	private WeakReference<Activity> mActivityRef;

	private ScreenManager(Context context) {
		this.mContext = context;
	}

	public static ScreenManager getScreenManagerInstance(Context context) {
		if (mScreenManager == null) {
			mScreenManager = new ScreenManager(context.getApplicationContext());
		}
		return mScreenManager;
	}

	/**
	 * Called by InfoBaseAct: shrinks its window to one pixel at the top left and keeps it for
	 * finishActivity.
	 */
	public void setSingleActivity(Activity activity) {
		mActivityRef = new WeakReference<Activity>(activity);
		Window window = activity.getWindow();
		window.setGravity(Gravity.LEFT | Gravity.TOP);
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = 0;
		params.y = 0;
		params.width = 1;
		params.height = 1;
		window.setAttributes(params);
	}

	public void startActivity() {
		Intent intent = new Intent(mContext, InfoBaseAct.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	public void finishActivity() {
		if (mActivityRef != null) {
			Activity activity = mActivityRef.get();
			if (activity != null) {
				activity.finish();
			}
		}
	}
}
