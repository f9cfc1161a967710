package cn.norlevel.wx110.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Launcher: shows the splash for about a second, then opens MainTabAct and finishes.
 */
public class SplashAct extends Activity {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable startMain = new Runnable() {
		@Override
		public void run() {
			startActivity(new Intent(SplashAct.this, MainTabAct.class));
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_splash);
		handler.postDelayed(startMain, 1000);
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash early opens nothing.
		handler.removeCallbacks(startMain);
		super.onDestroy();
	}
}
