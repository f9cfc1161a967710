package cn.norlevel.wx110.act;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norlevel.entity.DataInstance;
import cn.norlevel.protocol.AuthRun;
import cn.norlevel.protocol.LURLInterface;
import cn.norlevel.protocol.LoginRun;
import cn.norlevel.protocol.RolesSetRun;
import cn.norlevel.protocol.SmsCodeRun;

import com.norlevel.protocolbase.HttpThread;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: starts the stand-in API server once per JVM, points the app at it through the
 * wx110.api.host setting, and lets the app's requests and timers come back on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static {
		startServer();
	}

	static synchronized void startServer() {
		if (System.getProperty("wx110.api.host") != null)
			return;
		try {
			int port;
			try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
				port = s.getLocalPort();
			}
			String dir = System.getProperty("stub.server.dir", "stubs/server");
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", dir + "/StubServer.java",
					String.valueOf(port)).redirectErrorStream(true).start();
			BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = r.readLine()) != null && !line.contains("listening"))
				System.out.println("[server] " + line);
			if (line == null)
				throw new IllegalStateException("stand-in server did not start");
			Thread drain = new Thread(() -> {
				try {
					for (String l; (l = r.readLine()) != null;)
						System.out.println("[server] " + l);
				} catch (Exception e) {
				}
			});
			drain.setDaemon(true);
			drain.start();
			Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
			System.setProperty("wx110.api.host", "http://127.0.0.1:" + port + "/");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Before
	public void hostSetUp() {
		// Raw sounds play as on a phone: every media source has a length. The ring, the one looping sound,
		// lasts a minute: Robolectric's looping player doubles its pending events at each loop.
		DataSource ring = DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + R.raw.rev_video);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(ring.equals(ds) ? 60000 : 300, 0));
		// Each test starts signed out, on a fresh app.
		DataInstance.getInstance().setNull();
		LURLInterface.setTest(false);
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Lets every running request finish and its answer come back on the main looper. */
	static void waitHttp() {
		for (int i = 0; i < 200; i++) {
			boolean alive = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t instanceof HttpThread && t.isAlive()) {
					alive = true;
					try {
						t.join(10000);
					} catch (InterruptedException e) {
						throw new IllegalStateException(e);
					}
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			if (!alive)
				return;
		}
	}

	/** Runs the main looper's clock forward, answering requests on the way. */
	static void advance(long ms) {
		for (long t = 0; t < ms; t += 100) {
			ShadowLooper.idleMainLooper(Math.min(100, ms - t), TimeUnit.MILLISECONDS);
			waitHttp();
		}
	}

	/** Waits (at most 15 s) for a condition that other threads bring about. */
	static void waitUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			waitHttp();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	static String toast() {
		CharSequence t = ShadowToast.getTextOfLatestToast();
		return t == null ? null : t.toString();
	}

	static <T extends Activity> T start(Class<T> cls) {
		return start(Robolectric.buildActivity(cls));
	}

	static <T extends Activity> T start(ActivityController<T> c) {
		T a = c.setup().get();
		waitHttp();
		return a;
	}

	/** The screen shown in tab i of the main screen. */
	static Activity tabChild(MainTabAct main, int i) {
		ActivityGroup g = (ActivityGroup) main.getLocalActivityManager().getActivity("tab" + i);
		return g.getLocalActivityManager().getCurrentActivity();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Every text shown on screen below v (once laid out, views of no height show nothing). */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v.getVisibility() != View.VISIBLE || (v.isLaidOut() && v.getHeight() == 0))
			return out;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/** GET on the stand-in server, e.g. its SMS inbox; null on 404. */
	static String serverGet(String path) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("wx110.api.host") + path).openConnection();
			if (c.getResponseCode() != 200)
				return null;
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String sms(String mobile) {
		return serverGet("stub/sms?mobile=" + mobile);
	}

	/** Signs a phone number in through the app's own requests and keeps the user as LoginAct does. */
	static LoginRun.LoginResultBean signIn(String mobile) {
		new SmsCodeRun(mobile).onRun();
		LoginRun.LoginResultBean b = (LoginRun.LoginResultBean) new LoginRun(mobile, sms(mobile), 1).onRun();
		DataInstance.getInstance().saveUser(mobile, "", b);
		return b;
	}

	/** Signs in a user with a role and a verified identity. */
	static LoginRun.LoginResultBean signInVerified(String mobile, String role) {
		signIn(mobile);
		new RolesSetRun(role, "4".equals(role) ? "P" + mobile : "", "4".equals(role) ? "101" : "").onRun();
		new AuthRun("张三", "320200199001011234", "", "").onRun();
		return signIn(mobile);
	}

	/** Sets the phone's position as a fix of the GPS provider, with the extras AMap's client reads. */
	static void setFix(double lat, double lng, String cityCode, String address, String poiName) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(20);
		l.setTime(System.currentTimeMillis());
		Bundle b = new Bundle();
		b.putString("cityCode", cityCode);
		b.putString("address", address);
		b.putString("poiName", poiName);
		l.setExtras(b);
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}
}
