package cn.norlevel.wx110.act;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: gives the app context to classes without one and holds the pending call.
 */
public class MyApplet extends Application {
	private static MyApplet instance;
	/**
	 * Room id of the call waiting to be answered; -1 when none waits.
	 */
	public int IS_REV_CALL = -1;

	public static MyApplet getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
