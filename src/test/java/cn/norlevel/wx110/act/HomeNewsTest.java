/*
 * Checks the home tab, the news list, web page screens with WeChat sharing, the linkage tab and
 * the police hall tab against the API host named by the wx110.api.host property. host rewrites
 * LURLInterface's private URL_HOST and restoreHost puts the default back after each test, so a
 * test can switch to a second server process with empty data files, or to a path the server does
 * not serve, and back. Gestures are sent as three touch events, and waitHttp or waitUntil hold the
 * test until answers and pictures arrive before it asserts.
 */
package cn.norlevel.wx110.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.norlevel.protocol.LURLInterface;
import cn.norlevel.protocol.NewsListRun;

import com.norlevel.actbase.IBroadcastAction;
import com.norlevel.pulltorefresh.PullToRefreshBase;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** The home tab, news, web pages, linkage tab and police hall tab against the stand-in server. */
public class HomeNewsTest extends AppTestBase {
	/**
	 * The default host; restoreHost returns to it after every test.
	 */
	static final String HOST = System.getProperty("wx110.api.host");
	/**
	 * Kept for the whole test run so at most one empty server process is started.
	 */
	static String emptyHost;

	/** Points the app's API host setting elsewhere (LURLInterface reads it once; setTest rebuilds the base). */
	static void host(String h) throws Exception {
		// The field is private and static, hence setAccessible and set(null, ...).
		Field f = LURLInterface.class.getDeclaredField("URL_HOST");
		f.setAccessible(true);
		f.set(null, h);
		LURLInterface.setTest(false);
	}

	@After
	public void restoreHost() throws Exception {
		host(HOST);
	}

	/** A second stand-in server on an empty data folder: no news, no entries. */
	static String emptyServer() throws Exception {
		if (emptyHost == null) {
			Path d = Files.createTempDirectory("emptydata");
			// Each data file the server reads exists but is empty.
			for (String f : "config.properties roles.txt units.txt news.txt address.txt users.txt reports.txt".split(" "))
				Files.createFile(d.resolve(f));
			int port;
			// Binding port 0 lets the system pick a free port; the socket is closed again so the
			// server process can bind it.
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
			// Runs the server source file directly with the java launcher, pointed at the empty
			// folder by stub.data; the server folder defaults to stubs/server.
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dstub.data=" + d,
					System.getProperty("stub.server.dir", "stubs/server") + "/StubServer.java", "" + port)
					.redirectErrorStream(true).start();
			// Ends the server process when the test JVM exits.
			Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
			BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
			// Blocks until the server prints a line containing listening; error output is merged
			// into the stream read here, and if the stream ends first readLine gives null and
			// contains throws.
			for (String l = ""; !l.contains("listening");)
				l = r.readLine();
			emptyHost = "http://127.0.0.1:" + port + "/";
		}
		return emptyHost;
	}

	static Application application() {
		return RuntimeEnvironment.getApplication();
	}

	static void layout(Activity a, int h) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, h);
	}

	/** Pulls a pull-to-refresh view down (or up) past its header height and lets the answers come back. */
	static void pull(View ptr, boolean down) {
		// A pull-down starts near the top at y 10; a pull-up starts at 2 * hh + 30, so its travel
		// of 2 * hh + 10 ends at y 20.
		int hh = ptr.getResources().getDimensionPixelSize(R.dimen.ptr_header_height), y0 = down ? 10 : 2 * hh + 30;
		int d = down ? 1 : -1;
		// Down, a 20 pixel move that starts the drag, then up at the full travel.
		int[] ys = { y0, y0 + d * 20, y0 + d * (2 * hh + 10) };
		int[] acts = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 3; i++)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, acts[i], 100, ys[i], 0));
		waitHttp();
	}

	static Intent started(Class<?> cls, String title) {
		// Takes the next recorded start and checks its target class and TITLE extra; if nothing
		// was started, i is null and the check throws.
		Intent i = shadowOf(application()).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		assertEquals(title, i.getStringExtra("TITLE"));
		return i;
	}

	/** Width of the picture an ImageView shows (0 while none). */
	static int picture(View v) {
		// Only a bitmap drawable counts, so any other drawable reads as 0 until the picture loads.
		return ((ImageView) v).getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().getWidth() : 0;
	}

	static boolean shown(Activity a, String text) {
		return texts(a.getWindow().getDecorView()).contains(text);
	}

	@Test
	public void homeTabShowsCarouselTilesNewsAndExitsOnSecondBack() {
		MainTabAct main = StartApp.launch();
		Activity home = tabChild(main, 0);
		layout(main, 1280);
		// Carousel: one picture and one dot per carousel item, moving on by itself; a tap opens the shown item.
		LinearLayout dots = home.findViewById(R.id.indicator);
		ViewGroup flow = home.findViewById(R.id.viewflow);
		// The server offers three carousel items, so three dots with the first selected.
		assertEquals(3, dots.getChildCount());
		assertTrue(dots.getChildAt(0).isSelected());
		// Waits until the first picture has loaded at its width of 360.
		waitUntil(() -> picture(flow.getChildAt(0)) == 360);
		// After 4.5 s the carousel has moved on to the second item.
		advance(4500);
		assertTrue(dots.getChildAt(1).isSelected() && !dots.getChildAt(0).isSelected());
		flow.getChildAt(1).performClick();
		assertTrue(started(ShareWebViewRefreshAct.class, "异常事件随手拍上报").getStringExtra("URL").endsWith("/page/news?id=6"));
		// The 4 newest news; a tap opens the tapped one; 更多 opens NewsAct.
		ListView list = home.findViewById(R.id.list);
		// Four news show on the home tab; position 2 opens that item's page.
		assertEquals(4, list.getCount());
		assertEquals("儿童节安全出行提醒", ((NewsListRun.NewsItem) list.getItemAtPosition(0)).getTITLE());
		list.performItemClick(null, 2, 0);
		assertTrue(started(ShareWebViewRefreshAct.class, "高温天气车辆防火提示").getStringExtra("URL").endsWith("/page/news?id=12"));
		home.findViewById(R.id.btn_more).performClick();
		// NewsAct starts with no TITLE extra.
		started(NewsAct.class, null);
		// Both tiles ask the main screen to show the report tab.
		AdapterView<?> grid = home.findViewById(R.id.appGrid);
		for (int i = 0; i < 2; i++) {
			// The home tab is shown again before each tile, so the switch to tab1 is seen for
			// both.
			StartApp.showTab(main, 0);
			grid.performItemClick(null, i, 0);
			waitHttp();
			assertEquals("tab1", main.getTabHost().getCurrentTabTag());
		}
		// Back: the first press warns, the warning lapses after 2 s, two presses within 2 s exit.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first press only warns; after 2.1 s the warning has lapsed, so the next press warns
		// again and the third, within 2 s of it, exits.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("若要退出请再按一下", toast());
		advance(2100);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// (Robolectric's finish() does not pass on to the parent screens as Android's does.)
		assertTrue(home.isFinishing());
		// Exiting broadcasts ACTION_EXIT, the action the base screens close on.
		List<Intent> sent = shadowOf(application()).getBroadcastIntents();
		assertEquals(IBroadcastAction.ACTION_EXIT, sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void homeTabWithoutNewsShowsEmptyViewAndPullReloadsBoth() throws Exception {
		// The empty server gives neither news nor carousel items.
		host(emptyServer());
		MainTabAct main = StartApp.launch();
		Activity home = tabChild(main, 0);
		layout(main, 1280);
		assertTrue(shown(home, "暂无数据"));
		assertEquals(0, ((LinearLayout) home.findViewById(R.id.indicator)).getChildCount());
		// The host is switched back before the pull, so the reload fetches both news and carousel
		// again.
		host(HOST);
		pull(home.findViewById(R.id.scroll), true);
		assertFalse(shown(home, "暂无数据"));
		assertEquals(4, ((ListView) home.findViewById(R.id.list)).getCount());
		assertEquals(3, ((LinearLayout) home.findViewById(R.id.indicator)).getChildCount());
	}

	@Test
	public void newsPagesUpReloadsAndOpensTappedItem() {
		NewsAct news = start(NewsAct.class);
		// Laid out 4000 pixels tall so every row gets a view.
		layout(news, 4000);
		PullToRefreshBase<?> ptr = news.findViewById(R.id.list);
		ListView lv = (ListView) ptr.getRefreshableView();
		assertEquals(11, lv.getCount()); // the header row and 10 news
		// A pull-up adds 4 more news, 14 in all, the last being the oldest.
		pull(ptr, false);
		layout(news, 4000);
		assertEquals(15, lv.getCount());
		assertEquals("五一假期出行安全提示", ((NewsListRun.NewsItem) lv.getItemAtPosition(14)).getTITLE());
		// A pull-down reloads only the first page of 10.
		pull(ptr, true);
		assertEquals(11, lv.getCount());
		// Position 1 is the first news after the header, the newest, with id 14.
		lv.performItemClick(null, 1, 0);
		assertTrue(started(ShareWebViewRefreshAct.class, "儿童节安全出行提醒").getStringExtra("URL").endsWith("/page/news?id=14"));
	}

	@Test
	public void newsEmptyShowsEmptyViewAndFailureShowsServerMessage() throws Exception {
		host(emptyServer());
		// Against the empty server the empty view shows.
		assertTrue(shown(start(NewsAct.class), "暂无数据"));
		// The server under a path it does not serve answers with its own error.
		host(HOST + "api/none");
		// A path the server does not serve gives an error answer whose message is toasted, and the
		// empty view stays.
		NewsAct news = start(NewsAct.class);
		assertEquals("接口不存在", toast());
		assertTrue(shown(news, "暂无数据"));
	}

	static <T extends WebViewRefreshAct> T page(Class<T> cls, String title, String url) {
		// Builds a web screen with its TITLE and URL extras.
		return start(Robolectric.buildActivity(cls, new Intent(app(), cls).putExtra("TITLE", title).putExtra("URL", url)));
	}

	@Test
	public void webPageLoadsUrlAndClosesOnNativeLinks() {
		String url = HOST.substring("http://".length()) + "page/news?id=1";
		WebViewRefreshAct web = page(WebViewRefreshAct.class, "五一假期出行安全提示", url);
		assertEquals("五一假期出行安全提示", text(web, R.id.title));
		assertEquals("http://" + url, shadowOf(web.mWebView).getLastLoadedUrl());
		WebViewClient client = shadowOf(web.mWebView).getWebViewClient();
		// Plain links stay in the page; a URL carrying android_native_js=close, or one containing
		// android_goto_native, is taken over and closes the screen.
		assertFalse(client.shouldOverrideUrlLoading(web.mWebView, HOST + "page/news?id=2"));
		assertFalse(web.isFinishing());
		assertTrue(client.shouldOverrideUrlLoading(web.mWebView, HOST + "page/news?id=2&android_native_js=close"));
		assertTrue(web.isFinishing());
		web = page(WebViewRefreshAct.class, "", url);
		assertTrue(shadowOf(web.mWebView).getWebViewClient().shouldOverrideUrlLoading(web.mWebView, HOST + "x/android_goto_native"));
		assertTrue(web.isFinishing());
	}

	@Test
	public void webPageWithoutNetworkShowsNotOpenStateAndLoadsNothing() {
		// The active network is removed before the screen opens and put back later.
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		WebViewRefreshAct web = page(WebViewRefreshAct.class, "五一", HOST + "page/news?id=1");
		View notOpen = web.findViewById(R.id.base_net_error);
		assertEquals(View.VISIBLE, notOpen.getVisibility());
		// Without a network the error layout shows and no URL is loaded.
		assertNull(shadowOf(web.mWebView).getLastLoadedUrl());
		// With the network back, a tap on the not-open state loads the page.
		shadowOf(cm).setActiveNetworkInfo(on);
		// A tap on the error layout retries: with the network back it hides and loads the URL as
		// given.
		notOpen.performClick();
		assertEquals(View.GONE, notOpen.getVisibility());
		assertEquals(HOST + "page/news?id=1", shadowOf(web.mWebView).getLastLoadedUrl());
	}

	/** Opens the share menu, taps a button in it, and gives what was started. */
	static Intent share(Activity web, int button) {
		// The nav image button opens the share popup; any menu button closes it before the share
		// starts.
		web.findViewById(R.id.nav_btn_img).performClick();
		PopupWindow menu = shadowOf(application()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(button).performClick();
		assertFalse(menu.isShowing());
		return shadowOf(application()).getNextStartedActivity();
	}

	@Test
	public void sharePageSendsPageToWeChatTimelineOrChatOrSaysNotInstalled() throws Exception {
		String url = HOST + "page/news?id=1";
		ShareWebViewRefreshAct web = page(ShareWebViewRefreshAct.class, "五一假期出行安全提示", url);
		// With no WeChat package installed nothing starts and a toast says so.
		assertNull(share(web, R.id.QBtn));
		assertEquals("没有安装微信,请先安装微信!", toast());
		// WeChat installed, signed with the certificate the SDK checks for.
		Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
		cert.setAccessible(true);
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		wx.signatures = new Signature[] { new Signature((String) cert.get(null)) };
		shadowOf(app().getPackageManager()).installPackage(wx);
		// QBtn shares to the timeline with the page title as title.
		Intent i = share(web, R.id.QBtn);
		assertEquals("com.tencent.mm", i.getComponent().getPackageName());
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, i.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
		assertEquals("五一假期出行安全提示", i.getStringExtra("_wxobject_title"));
		assertEquals(url, i.getStringExtra("_wxwebpageobject_webpageUrl"));
		// FBtn shares to a chat with a fixed title and the page title as description.
		i = share(web, R.id.FBtn);
		assertEquals(SendMessageToWX.Req.WXSceneSession, i.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
		assertEquals("无锡110", i.getStringExtra("_wxobject_title"));
		assertEquals("五一假期出行安全提示", i.getStringExtra("_wxobject_description"));
		assertEquals(url, i.getStringExtra("_wxwebpageobject_webpageUrl"));
	}

	@Test
	public void linkageTabListsEntriesOpensThemAndReloads() throws Exception {
		// Starts on the empty server so the tab first shows its empty view.
		host(emptyServer());
		MainTabAct main = StartApp.launch();
		StartApp.showTab(main, 2);
		Activity tab = tabChild(main, 2);
		layout(main, 1280);
		assertTrue(shown(tab, "暂无数据"));
		// Pull-down reloads: the server's 6 entries with their names and icons.
		host(HOST);
		View ptr = tab.findViewById(R.id.refreshList);
		pull(ptr, true);
		layout(main, 1280);
		AdapterView<?> grid = tab.findViewById(R.id.gridview);
		// The main server has six entries, all laid out in the grid.
		assertEquals(6, grid.getCount());
		assertEquals(List.of("交警服务", "出入境", "户政业务", "消防救援", "法律援助", "便民热线"), texts(grid));
		for (int i = 0; i < 6; i++) {
			View icon = grid.getChildAt(i).findViewById(R.id.image);
			// Each entry's icon is waited for until its 64 pixel wide picture loads.
			waitUntil(() -> picture(icon) == 64);
		}
		// A failed load keeps the entries and asks for a refresh.
		host(HOST + "api/none");
		// The failed pull keeps the six loaded entries and toasts a request to refresh.
		pull(ptr, true);
		assertEquals("请重新刷新一下", toast());
		assertEquals(6, grid.getCount());
		// An entry without URL says so; one with a URL opens in the linkage page.
		grid.performItemClick(null, 5, 0);
		// The sixth entry has no URL.
		assertEquals("要访问的地址不存在", toast());
		grid.performItemClick(null, 0, 0);
		Intent i = started(LinkageWebViewRefreshAct.class, "交警服务");
		String url = i.getStringExtra("URL");
		assertTrue(url.endsWith("/page/linkage?id=1"));
		// The linkage page's back goes back in the page's history first, then closes the page.
		LinkageWebViewRefreshAct web = start(Robolectric.buildActivity(LinkageWebViewRefreshAct.class, i));
		assertEquals("交警服务", text(web, R.id.title));
		ShadowWebView sw = shadowOf(web.mWebView);
		assertEquals(url, sw.getLastLoadedUrl());
		// Two history entries give the page one step back: the first back press goes back, and
		// with nothing left to go back to, the second closes the screen.
		sw.pushEntryToHistory(url);
		sw.pushEntryToHistory(HOST + "page/linkage?id=2");
		web.findViewById(R.id.nav_back).performClick();
		assertEquals(1, sw.getGoBackInvocations());
		assertFalse(web.isFinishing());
		web.findViewById(R.id.nav_back).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void policeHallTabShowsItsTitleAndLayout() {
		MainTabAct main = StartApp.launch();
		StartApp.showTab(main, 4);
		Activity tab = tabChild(main, 4);
		// The police hall tab at index 4 has its title set, no back button, and a FrameLayout as
		// the first child of its content.
		assertEquals("警务大厅", text(tab, R.id.title));
		assertEquals(View.GONE, tab.findViewById(R.id.nav_back).getVisibility());
		assertTrue(((ViewGroup) tab.findViewById(R.id.base_content)).getChildAt(0) instanceof FrameLayout);
	}
}
