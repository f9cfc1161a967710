/*
 * Robolectric tests that drive MainTabAct through its controller and check what it asks for and
 * sends: runtime permissions, push-id uploads and the update dialog, timed location submissions,
 * the keep-alive services, wake lock and one-pixel screen, tab and error broadcasts, and the back
 * key. The last two tests exercise the base library's formatting, JSON, dialog, notification,
 * sound, vibration, camera and storage helpers. Server requests are counted by copying System.out
 * through serverLog, and stored positions are read back with the map request that position builds.
 * Timers fire as advance moves the clock, so each assertion sits at a known step.
 */
package cn.norlevel.wx110.act;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.*;
import android.content.pm.PermissionInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.RadioButton;

import cn.norlevel.db.DBVerXml;
import cn.norlevel.db.SDBHelper;
import cn.norlevel.entity.DataInstance;
import cn.norlevel.protocol.LocationRun;
import cn.norlevel.protocol.Location_AllRun;
import cn.norlevel.wx110.act.base.ScreenManager;

import com.amap.api.location.AMapLocation;
import com.norlevel.actbase.IBroadcastAction;
import com.norlevel.sortlistview.GroupMemberBean;
import com.norlevel.update.base.NotificationBean;
import com.norlevel.utils.*;
import com.norlevel.view.ConfirmMaterielDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** MainTabAct's duties, tabs and leaving; the base library's helpers. MainTabAct's clock follows the looper's. */
public class MainScreenTest extends AppTestBase {

	/**
	 * Shadow of the current test's Application, used for granted permissions, started and stopped
	 * services and started activities.
	 */
	static ShadowApplication shadowApp() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	/**
	 * Class name of the component an intent targets; an implicit intent has a null component, so
	 * this throws on one.
	 */
	static String cls(Intent i) {
		return i.getComponent().getClassName();
	}

	/** Copies the server's log (one line a request, on System.out) into log from now on. */
	static PrintStream serverLog(StringBuffer log) {
		// The old stream is both the target of every write and the return value, so the caller can
		// put it back with System.setOut when done.
		PrintStream was = System.out;
		// Each write goes to the real stream first, then into log; the autoflushing PrintStream
		// passes printed lines on as they are written.
		System.setOut(new PrintStream(new FilterOutputStream(was) {
			@Override
			public void write(byte[] b, int off, int len) {
				was.write(b, off, len);
				// Decoded with the platform charset; the request paths that count looks for are
				// plain ASCII.
				log.append(new String(b, off, len));
			}
		}, true));
		return was;
	}

	static int count(StringBuffer log, String s) {
		// With limit -1 the trailing empty piece is kept, so the pieces are one more than the
		// matches: "axbx" split on "x" gives "a", "b", "" and a count of 2. s is a regex;
		// "User/set_pushid" has no special characters.
		return log.toString().split(s, -1).length - 1;
	}

	@Test
	public void startAsksPermissionsOffersTheUpdateAndUploadsThePushIdOnEachResume() {
		// Both permissions are registered as dangerous so the shadow package manager treats them
		// as runtime ones; only CAMERA is granted, so only the location permission should be asked
		// for.
		for (String p : new String[] { CAMERA, ACCESS_FINE_LOCATION }) {
			PermissionInfo i = new PermissionInfo();
			i.name = p;
			i.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
			shadowOf(app().getPackageManager()).addPermissionInfo(i);
		}
		shadowApp().grantPermissions(CAMERA);
		StringBuffer log = new StringBuffer();
		PrintStream out = serverLog(log);
		ActivityController<MainTabAct> c = Robolectric.buildActivity(MainTabAct.class);
		MainTabAct main = start(c);
		// The last request lists only ACCESS_FINE_LOCATION: the already-granted CAMERA is left
		// out.
		assertArrayEquals(new String[] { ACCESS_FINE_LOCATION },
				shadowOf((Activity) main).getLastRequestedPermission().requestedPermissions);
		// Push id: on create and on the first resume, then on each resume.
		waitUntil(() -> count(log, "User/set_pushid") == 2);
		// One pause and resume must add exactly one more upload.
		c.pause().resume();
		waitUntil(() -> count(log, "User/set_pushid") == 3);
		System.setOut(out);
		// The server has version 2, the app 1.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("升极提醒", shadowOf(d).getTitle().toString());
		assertTrue(shadowOf(d).getMessage().toString().contains("修复已知问题"));
		// Declining the optional update leaves this dialog the latest one, and it is no longer
		// showing.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitHttp();
		assertTrue(d == ShadowAlertDialog.getLatestAlertDialog() && !d.isShowing());
		// The server is switched to a forced update; the finally block switches it back so later
		// tests see the optional one.
		serverGet("stub/app_force?v=true");
		try {
			main.update();
			waitHttp();
			d = ShadowAlertDialog.getLatestAlertDialog();
			d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			waitHttp();
			// With a forced update the negative button does not just close: a different dialog
			// becomes the latest and is showing.
			assertTrue(d != ShadowAlertDialog.getLatestAlertDialog() && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		} finally {
			serverGet("stub/app_force?v=false");
		}
	}

	/** The phone's GPS fix. */
	static void fix(double lat, double lng, float accuracy) {
		// Replaces the last known GPS location in the shadow LocationManager; no listener is
		// called here, accuracy is in metres.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(accuracy);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** The user's position kept by the server, as the map's request (zoom 1: the world) sees it; null before any. */
	static String position(String mobile) {
		// Asks the server for role 4 around longitude 120.3, latitude 31.57 (longitude first) and
		// scans getRound for the matching MOBILE_NO, giving e.g. "31.57,120.31".
		for (LocationRun.LocationItem i : ((Location_AllRun.LocationAllResultBean) new Location_AllRun("4", 120.3, 31.57, 1)
				.onRun()).getRound())
			if (mobile.equals(i.getMOBILE_NO()))
				return i.getLat() + "," + i.getLng();
		return null;
	}

	@Test
	public void locatesEvery50sAndSubmitsTheFirstGoodFixThenAtMostOneAMinute() throws Exception {
		String me = "13970000001";
		// Signed in with role "4", the role position asks the server for, so this user's
		// submissions can be found.
		signInVerified(me, "4");
		ActivityController<MainTabAct> c = Robolectric.buildActivity(MainTabAct.class);
		MainTabAct main = start(c); // no fix yet: the failed one is dropped
		// A cell-tower fix, which the location stand-in never gives.
		AMapLocation cell = new AMapLocation(LocationManager.NETWORK_PROVIDER);
		// locationType is set by reflection because the constructor takes only a provider; the
		// activity must not submit this fix.
		Field type = AMapLocation.class.getDeclaredField("locationType");
		type.setAccessible(true);
		type.setInt(cell, AMapLocation.LOCATION_TYPE_CELL);
		main.onLocationChanged(cell);
		// 1501 m accuracy is rejected: after one 50 s step nothing is stored.
		fix(31.56, 120.30, 1501);
		advance(50000);
		assertNull(position(me));
		// A 30 m fix is the first good one and is submitted at the next 50 s tick, 100 s in.
		fix(31.57, 120.31, 30);
		advance(50000);
		assertEquals("31.57,120.31", position(me));
		// Timing: the tick at 150 s is 50 s after the last submission, so the server keeps 31.57;
		// the tick at 200 s is 100 s after it and sends 31.58.
		fix(31.58, 120.32, 30);
		advance(50000);
		assertEquals("31.57,120.31", position(me));
		advance(50000);
		assertEquals("31.58,120.32", position(me));
		// After destroy, 100 s of ticks submit nothing more.
		c.pause().stop().destroy();
		fix(31.59, 120.33, 30);
		advance(100000);
		assertEquals("31.58,120.32", position(me));
	}

	@Test
	public void keepsAliveAndShowsTheOnePixelScreenWhileTheScreenIsOffUntilDestroyed() throws Exception {
		// Each test has a new Application; the screen manager made for an earlier one goes.
		Field single = ScreenManager.class.getDeclaredField("mScreenManager");
		single.setAccessible(true);
		single.set(null, null);
		ActivityController<MainTabAct> c = Robolectric.buildActivity(MainTabAct.class);
		start(c);
		List<String> services = new ArrayList<>();
		for (Intent i : shadowApp().getAllStartedServices())
			services.add(cls(i));
		assertTrue(services.containsAll(List.of(DaemonService.class.getName(), PlayerMusicService.class.getName())));
		// The latest wake lock created is held while the activity lives and must be released on
		// destroy.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// Screen off makes the activity open InfoBaseAct; the test starts it from that very intent
		// to check its 1x1 window.
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		waitHttp();
		Intent next = shadowApp().getNextStartedActivity();
		assertEquals(InfoBaseAct.class.getName(), cls(next));
		InfoBaseAct info = start(Robolectric.buildActivity(InfoBaseAct.class, next));
		assertEquals(1, info.getWindow().getAttributes().width);
		assertEquals(1, info.getWindow().getAttributes().height);
		// Screen on finishes the one-pixel activity.
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		waitHttp();
		assertTrue(info.isFinishing());
		c.pause().stop().destroy();
		// Services stop in the same order they were started.
		assertEquals(DaemonService.class.getName(), cls(shadowApp().getNextStoppedService()));
		assertEquals(PlayerMusicService.class.getName(), cls(shadowApp().getNextStoppedService()));
		assertFalse(lock.isHeld());
		// After destroy, screen off no longer starts anything.
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		waitHttp();
		assertNull(shadowApp().getNextStartedActivity());
	}

	@Test
	public void tabsFollowTheBroadcasts() {
		MainTabAct main = start(MainTabAct.class);
		// Index 3 checks the fourth radio button and selects the tab tagged tab3, so index and tag
		// line up.
		app().sendBroadcast(new Intent(IBroadcastAction.ACTION_CHANGE_TAB_INDEX).putExtra("INDEX", 3));
		waitHttp();
		assertTrue(((RadioButton) main.findViewById(R.id.radio_button3)).isChecked());
		assertEquals("tab3", main.getTabHost().getCurrentTabTag());
		// The ERROR extra is shown unchanged as a toast.
		app().sendBroadcast(new Intent(IBroadcastAction.ACTION_ERROR_MSG).putExtra("ERROR", "网络连接失败"));
		waitHttp();
		assertEquals("网络连接失败", toast());
	}

	static void back(MainTabAct main) {
		// Only the key-down event is sent, the one onKeyDown handles.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backTwiceWithin2sLeavesByRoleAndAnEndedSessionOpensLogin() {
		MainTabAct main = start(MainTabAct.class);
		Activity tab = tabChild(main, 0);
		// The first press only toasts; after 2.1 s the window has passed, so the second press
		// starts a new one instead of leaving.
		back(main);
		assertEquals("若要退出请再按一下", toast());
		advance(2100);
		back(main);
		assertFalse(main.isFinishing());
		// The third press, within 2 s of the second, finishes the activity and its first tab.
		back(main);
		waitHttp();
		assertTrue(main.isFinishing() && tab.isFinishing());
		// A manager's app only goes to the background.
		signInVerified("13970000002", "4");
		main = start(MainTabAct.class);
		back(main);
		back(main);
		// For this user two presses only move the task back; neither the activity nor its tab is
		// finishing.
		assertTrue(shadowOf((Activity) main).isTaskMovedToBack());
		assertFalse(main.isFinishing() || tabChild(main, 0).isFinishing());
		// The server no longer knows the session: 201.
		DataInstance.getInstance().getUserBody().setToken("ended");
		main = start(MainTabAct.class);
		// Started with a token the server rejects, the activity launches LoginAct for a result and
		// clears the login state.
		assertEquals(LoginAct.class.getName(), cls(shadowOf((Activity) main).getNextStartedActivityForResult().intent));
		assertFalse(DataInstance.getInstance().isLogin());
	}

	/**
	 * One-field SerializeBase subclass: fromJSON both returns a Bean with the value and fills the
	 * receiver, and toJSON writes the same JSON back.
	 */
	public static class Bean extends SerializeBase {
		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * The instance initializer calls TO_PINING(name) during construction, so getSortLetters reads
	 * what it set: a Chinese name gives its pinyin initial, a Latin one its upper-cased first
	 * letter, digits and "" give "#".
	 */
	static String sortLetter(String name) {
		return new GroupMemberBean() {
			{
				TO_PINING(name);
			}
		}.getSortLetters();
	}

	@Test
	public void pureHelpersFormatConvertAndSort() {
		// Offsets from one now: 30 s, 90 s (shown as 2 minutes), 3 hours and 2 days pick each unit
		// in turn; the int products, at most 172,800,000, stay under Integer.MAX_VALUE.
		long now = System.currentTimeMillis();
		assertEquals("刚刚", StandardDateUtils.getStandardDate(now));
		assertEquals("30秒前", StandardDateUtils.getStandardDate(now - 30000));
		assertEquals("2分钟前", StandardDateUtils.getStandardDate(now - 90000));
		assertEquals("3小时前", StandardDateUtils.getStandardDate(now - 3 * 3600000));
		assertEquals("2天前", StandardDateUtils.getStandardDate(now - 2 * 86400000));
		// Cents to text with two decimals: 12345 gives "123.45", 5 gives "0.05".
		assertEquals("123.45", FormatUtils.getCentsToFloatStr(12345));
		assertEquals("0.05", FormatUtils.getCentsToFloatStr(5));
		// Both leading byte-order marks go, not just the first.
		assertEquals("{}", BOMUTF8Utils.DelBOMUTF8("\ufeff\ufeff{}"));
		Bean b = new Bean();
		assertEquals("张三", ((Bean) b.fromJSON("{\"name\":\"张三\"}")).getName());
		assertEquals("张三", b.getName());
		assertEquals("{\"name\":\"张三\"}", b.toJSON());
		assertEquals("L", sortLetter("李四"));
		assertEquals("A", sortLetter("amy"));
		assertEquals("#", sortLetter("110"));
		assertEquals("#", sortLetter(""));
	}

	/** The phone's media store, for one picture: keeps its file path and gives it back. */
	public static class Media extends ContentProvider {
		/**
		 * Set by insert and returned by every query; null until an insert.
		 */
		String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			path = values.getAsString(MediaStore.Images.Media.DATA);
			// The returned URI ends in id 1 whatever was inserted.
			return ContentUris.withAppendedId(uri, 1);
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
			// One row whatever the selection; it has one value, so it fits a one-column query, as
			// MatrixCursor rejects a row of another length.
			MatrixCursor c = new MatrixCursor(columns);
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void androidHelpersWork() throws Exception {
		InfoBaseAct a = start(InfoBaseAct.class);
		WindowManager.LayoutParams w = a.getWindow().getAttributes();
		// 2f leaves alpha at 0.5, so values above 1 are ignored; below 1 the dim-behind flag is
		// set, and 1 clears it.
		InfoBaseAct.setWindowAlpha(a, 0.5f);
		InfoBaseAct.setWindowAlpha(a, 2f);
		assertEquals(0.5f, w.alpha, 0);
		assertTrue((w.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);
		InfoBaseAct.setWindowAlpha(a, 1f);
		assertEquals(0, w.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		ConfirmMaterielDialog d = new ConfirmMaterielDialog(a);
		List<Boolean> checked = new ArrayList<>();
		// checked::add records each value the listener gets; ticking the box then OK delivers true
		// once and closes the dialog.
		d.setOnDialogCheckedListener(checked::add);
		d.show();
		d.findViewById(R.id.checkedMateriel).performClick();
		d.findViewById(R.id.ok).performClick();
		assertEquals(List.of(true), checked);
		assertFalse(d.isShowing());

		NotificationBean n = new NotificationBean(app(), R.drawable.ic_info, "无锡110", 0);
		// The notification auto-cancels, uses the remote_view layout, and its tap intent opens
		// MainTabAct.
		assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags);
		assertEquals(R.layout.remote_view, n.contentView.getLayoutId());
		assertEquals(MainTabAct.class.getName(), cls(shadowOf(n.contentIntent).getSavedIntent()));

		new SoundPoolTools(app()).play();
		assertTrue(app().getAssets().openFd("sound/good.mp3").getLength() > 0); // the sound it loads, uncompressed

		VibratorUtils.vibrator(app());
		// Android vibration patterns alternate off and on: wait 100 ms, buzz 10 ms, wait 100 ms,
		// buzz 1000 ms.
		assertArrayEquals(new long[] { 100, 10, 100, 1000 },
				shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getPattern());

		// Registering Media under the media store's authority gives takePhoto somewhere to insert
		// and query.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		String photo = TakePhotosUtils.takePhoto(a, 7);
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		// Action and request code compared as one string: the capture action followed by 7.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE + 7, camera.intent.getAction() + camera.requestCode);
		assertTrue(photo.startsWith(a.getCacheDir().getPath()) && photo.endsWith(".jpg"));

		DBVerXml ver = new DBVerXml();
		// Starts at 0; a new instance reads back 3, so the version is persisted, not held in the
		// object.
		assertEquals(0, ver.getVer());
		ver.saveVer(3);
		assertEquals(3, new DBVerXml().getVer());

		// The database folder waits for the external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Another thread mounts the storage; with none, createSDDIR would stay waiting on this
		// thread.
		new Thread(() -> ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)).start();
		String db = SDBHelper.createSDDIR("wx110.db");
		// The database path is the external storage directory, then cn.norlevel.db, then the file
		// name, and the folder exists afterwards.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "cn.norlevel.db/wx110.db").getPath(), db);
		assertTrue(new File(db).getParentFile().isDirectory());
	}
}
