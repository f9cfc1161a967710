/*
 * Exercises the shared base library through real app screens and the running API host: the result
 * codes requests give back, the per-id request list of HttpThreadListUtils, the broadcast filter
 * built from marked action constants, the start deferred until sign-in, the media controller's
 * back key and the pull-to-refresh list. Each test builds its own objects and uses the AppTestBase
 * helpers start, signIn, waitHttp and app. The sign-in steps change the user held by DataInstance,
 * so the order of calls inside a test matters.
 */
package cn.norlevel.wx110.act;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import cn.norlevel.entity.DataInstance;
import cn.norlevel.protocol.NewsListRun;
import cn.norlevel.protocol.RolesSetRun;

import com.norlevel.actbase.HttpLoginMyActBase;
import com.norlevel.actbase.HttpThreadListUtils;
import com.norlevel.actbase.IBroadcastAction;
import com.norlevel.protocolbase.*;
import com.norlevel.pulltorefresh.PullToRefreshListView;
import com.norlevel.tab.ThreadLoginMainTabActivityBase;
import com.norlevel.utils.MyMediaController;
import com.norlevel.utils.StaticReflectUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The base library's rules the screens rest on. */
public class BaseLibraryTest extends AppTestBase {

	@Test
	public void answersCarryTheServersCodeAndAFailedRequestGives801() {
		// News needs no sign-in, so this request succeeds; the roles request made before any
		// sign-in is refused with code 400 and the server's own message, showing that the answer
		// keeps what the server sent.
		assertTrue(new NewsListRun(0, "1").onRun().isOK());
		HttpResultBeanBase b = new RolesSetRun("1", "", "").onRun();
		assertEquals(400, b.getCode());
		assertEquals("请先登录", b.getMsg());
		signIn("13970000010");
		// Overwriting the token of a fresh sign-in makes the server treat the session as ended,
		// which the result reports through is201.
		DataInstance.getInstance().getUserBody().setToken("ended");
		assertTrue(new RolesSetRun("1", "", "").onRun().is201());
		// A path the host does not serve fails as a request, and the library reports it with its
		// own code CODE_801 and a non-empty message.
		b = new QuickRunObjectBase(System.getProperty("wx110.api.host") + "none", null).onRun();
		assertEquals(IResultCode.CODE_801, b.getCode());
		assertFalse(b.getMsg().isEmpty());
	}

	@Test
	public void threadListKeepsOneRunningRequestPerIdWhenAskedAndStoppedOnesDeliverNothing() {
		// Records the key of each result the listener receives, so the last check shows which of
		// the four requests delivered.
		List<Object> delivered = new ArrayList<>();
		HttpThread.IThreadResultListener l = (id, result, key) -> delivered.add(key);
		HttpThreadListUtils list = new HttpThreadListUtils(l), other = new HttpThreadListUtils(l);
		// Every request blocks on this latch, so all of them are still running while the lists are
		// inspected and stopped.
		CountDownLatch go = new CountDownLatch(1);
		HttpThread.IHttpRunnable slow = () -> {
			try {
				go.await();
			} catch (InterruptedException e) {
			}
			return new HttpResultBeanBase();
		};
		// With the last argument true, a second request under id 1 while the first still runs
		// gives back the running thread and key b is dropped; with false, a new thread c is made
		// for the same id.
		HttpThread a = list.quickHttpRequest(1, slow, "a", true);
		assertSame(a, list.quickHttpRequest(1, slow, "b", true));
		HttpThread c = list.quickHttpRequest(1, slow, "c", false);
		assertNotSame(a, c);
		assertTrue(list.isRequest(1));
		// After removeAndStopHttpThread(1), getThreadByID(1) still gives c, and c is the one of
		// the four that delivers in the end.
		list.removeAndStopHttpThread(1);
		assertSame(c, list.getThreadByID(1));
		// The three-argument form registers id 2; clearAndStopHttpThread empties the other list,
		// so d is no longer found and never delivers.
		other.quickHttpRequest(2, slow, "d");
		other.clearAndStopHttpThread();
		assertNull(other.getThreadByID(2));
		// Releasing the latch lets all blocked runs finish; waitHttp waits for deliveries, only
		// key c arrives, and id 1 then no longer counts as running.
		go.countDown();
		waitHttp();
		assertEquals(List.of("c"), delivered);
		assertFalse(list.isRequest(1));
	}

	/**
	 * Input for getFilterActions: ON is marked with isSupport true, OFF is marked false and PLAIN
	 * has no mark.
	 */
	public interface Actions {
		@StaticReflectUtils.FilterAction(isSupport = true)
		String ON = "t.on";
		@StaticReflectUtils.FilterAction(isSupport = false)
		String OFF = "t.off";
		String PLAIN = "t.plain";
	}

	@Test
	public void screensHearEveryMarkedBroadcastAndCloseOnExit() throws Exception {
		// The filter takes only the fields whose FilterAction mark says isSupport, so it holds the
		// one action ON.
		IntentFilter f = StaticReflectUtils.getFilterActions(Actions.class);
		assertEquals(1, f.countActions());
		assertEquals(Actions.ON, f.getAction(0));
		InfoBaseAct screen = start(InfoBaseAct.class);
		// Finds the receiver the started screen registered by matching its base context, and takes
		// that receiver's filter.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (w.context == screen.getBaseContext())
				f = w.intentFilter;
		// Each public constant of IBroadcastAction must be in the screen's filter; get(null) works
		// because interface fields are static.
		for (Field action : IBroadcastAction.class.getFields())
			assertTrue(f.hasAction((String) action.get(null)));
		// Sending the exit action and draining the main looper delivers it, after which the screen
		// has called finish.
		app().sendBroadcast(new Intent(IBroadcastAction.ACTION_EXIT));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aStartDeferredForSignInRunsOnceAfterIt() throws Exception {
		// A feedback screen and the main tab screen stand for the two base classes that offer
		// startActivityWithLogin; index i pairs each screen with its base.
		Activity[] screens = { start(FeedBackAct.class), StartApp.launch() };
		Class<?>[] bases = { HttpLoginMyActBase.class, ThreadLoginMainTabActivityBase.class };
		for (int i = 0; i < 2; i++) {
			// The method is not public, so it is looked up on the base class itself and made
			// accessible.
			Method later = bases[i].getDeclaredMethod("startActivityWithLogin", Class.class);
			later.setAccessible(true);
			// No user is signed in, so asking for AboutAct opens LoginAct and holds AboutAct back.
			later.invoke(screens[i], AboutAct.class);
			assertNotNull(CallTest.started(LoginAct.class));
			Method signedIn = bases[i].getMethod("onActivityResult", int.class, int.class, Intent.class);
			// Request code 153 with RESULT_OK plays the sign-in screen returning, which starts the
			// held screen.
			signedIn.invoke(screens[i], 153, Activity.RESULT_OK, null);
			assertNotNull(CallTest.started(AboutAct.class));
			signedIn.invoke(screens[i], 153, Activity.RESULT_OK, null); // a later sign-in
			// The held screen is cleared once started, so the second result starts nothing.
			assertNull(CallTest.started(AboutAct.class));
		}
	}

	@Test
	public void theMediaControllerTakesOneBackPerPress() {
		MyMediaController mc = new MyMediaController(start(InfoBaseAct.class));
		int[] backs = { 0 };
		mc.setOnBackKeyListener(() -> backs[0]++);
		// One press is a down and an up event; the count of 1 shows the listener is called for
		// only one of them.
		mc.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		mc.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, backs[0]);
	}

	/**
	 * Measures and lays out at exactly 720 by 1280 pixels so header heights and row positions are
	 * real values after each gesture.
	 */
	static void layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 720, 1280);
	}

	/** A finger down, then dragged down by dy and lifted; then the view is laid out again. */
	static void pull(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		// The three events share one time; the 20 pixel move starts the drag and the up event sets
		// the total travel dy from the down point at y 100.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 120, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100 + dy, 0));
		layout(v);
	}

	@Test
	public void aPullPastTheHeaderHeightRefreshesAndListRowsCountTheHeader() {
		// Two rows; the list puts its refresh header at position 0, so the first data row is at
		// position 1.
		PullToRefreshListView v = new PullToRefreshListView(app());
		v.setAdapter(new ArrayAdapter<>(app(), android.R.layout.simple_list_item_1, List.of("甲", "乙")));
		int[] refreshed = { 0 };
		v.setOnRefreshListener(r -> refreshed[0]++);
		layout(v);
		assertEquals("甲", v.getRefreshableView().getItemAtPosition(1));
		View header = v.getRefreshableView().getChildAt(0);
		// hh is the header height from resources; the two pulls below differ by 20 pixels around 2
		// * hh of finger travel, one on each side of the refresh point.
		int hh = app().getResources().getDimensionPixelSize(R.dimen.ptr_header_height);
		// 2 * hh - 10 of travel is too short: nothing refreshes and the header stays at 0 height.
		pull(v, 2 * hh - 10);
		assertEquals(0, refreshed[0]);
		assertEquals(0, header.getHeight());
		// 2 * hh + 10 of travel refreshes once and leaves the header shown at its full height hh.
		pull(v, 2 * hh + 10);
		assertEquals(1, refreshed[0]);
		assertEquals(hh, header.getHeight());
		// onRefreshComplete hides the header again, which the next layout shows as 0 height.
		v.onRefreshComplete();
		layout(v);
		assertEquals(0, header.getHeight());
	}
}
