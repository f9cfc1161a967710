/*
 * Drives the emergency video call screens against the running API host: a caller waits in the
 * queue on CallActiveAct, enters a room on CallVideoAct, is reached by pushed messages through
 * CallRevAct, and reviews calls in the user and police lists. Static helpers create calls through
 * the protocol requests, change their status, send push broadcasts and read back started screens
 * and list rows; other tests use started from here too. Server data carries over between tests, so
 * calls a test leaves open would queue ahead of later ones, and tests set their calls to status 3
 * when done.
 */
package cn.norlevel.wx110.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norlevel.entity.DataInstance;
import cn.norlevel.protocol.ChangeStatusRun;
import cn.norlevel.protocol.CreateConnectionRun;
import cn.norlevel.protocol.ExitRoomRun;
import cn.norlevel.protocol.LoginRun;
import cn.norlevel.protocol.RoomIDRun;
import cn.norlevel.protocol.VideoRecoredRun;
import cn.norlevel.wx110.act.base.DialogAdminOut;
import cn.norlevel.wx110.act.base.TRTCVideoViewLayout;

import com.norlevel.pulltorefresh.PullToRefreshListView;
import com.tencent.trtc.TRTCCloud;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** The emergency video call, incoming calls, the call lists and the push receivers. */
public class CallTest extends AppTestBase {

	/** A call by the signed-in user, waiting for an operator: its id. */
	static int created() {
		// The answer carries the id as a string, hence the parse; the place and coordinates are
		// fixed.
		return Integer.parseInt(((CreateConnectionRun.CreateConnectionResultBean) new CreateConnectionRun("无锡", 120.3, 31.57).onRun()).getId());
	}

	/** A call by the signed-in user that an operator picked up: its id and room. */
	static int[] picked() {
		int id = created();
		// Asks for the room of the new call; the pair is {call id, room}, read as call[0] and
		// call[1] by the tests.
		return new int[] { id, ((RoomIDRun.RoomResultBean) new RoomIDRun(String.valueOf(id)).onRun()).getRoom() };
	}

	static void status(int call, String status) {
		// Status is a string code; the tests use 3 to end a call, and 0 to 4 give the five labels
		// of the police list.
		new ChangeStatusRun(status, String.valueOf(call)).onRun();
	}

	static Intent callIntent() {
		// The address, longitude and latitude extras the waiting screen reads to create its call;
		// the values match those of created().
		return new Intent(app(), CallActiveAct.class).putExtra("address", "无锡").putExtra("lng", 120.3).putExtra("lat", 31.57);
	}

	static CallVideoAct video(Intent i) {
		return start(Robolectric.buildActivity(CallVideoAct.class, i));
	}

	static void push(String message) {
		// Plays a JPush custom message arriving as a broadcast; waitHttp lets any requests the
		// receiver starts answer before the test checks.
		app().sendBroadcast(new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").putExtra("cn.jpush.android.MESSAGE", message));
		waitHttp();
	}

	/** The latest start of a cls screen since the last look; the record of starts is emptied. */
	static Intent started(Class<?> cls) {
		// Drains every recorded start and keeps the first match it meets; since the record is then
		// empty, a second call only sees starts made after this one.
		Intent found = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			if (found == null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()))
				found = i;
		return found;
	}

	static ListView list(Activity a) {
		// The list view sits inside a PullToRefreshListView; rows come from its inner ListView.
		return ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
	}

	/** The texts of each row of the screen's list. */
	static List<List<String>> rows(Activity a) {
		ListView lv = list(a);
		List<List<String>> out = new ArrayList<>();
		// Header and footer positions are skipped, so index 0 of the result is the first data row;
		// each row view is built afresh, with no view to reuse, and its texts collected.
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++)
			out.add(texts(lv.getAdapter().getView(i, null, lv)));
		return out;
	}

	/** Pulls the list down from its first row or up from its last, as a finger does. */
	static void pull(Activity a, boolean down) {
		View root = a.getWindow().getDecorView();
		// Three rounds of layout and scrolling bring the list to its top or bottom edge, so the
		// gesture pulls instead of scrolling.
		for (int i = 0; i < 3; i++) {
			root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 720, 1280);
			list(a).scrollListBy(down ? -10000 : 10000);
		}
		// The finger travels 2 * header height + 10 pixels from y 640, down for a pull-down and up
		// otherwise; d / Math.abs(d) gives the sign for the 20 pixel move that starts the drag.
		int d = (down ? 1 : -1) * (2 * a.getResources().getDimensionPixelSize(R.dimen.ptr_header_height) + 10), y = 640;
		long t = SystemClock.uptimeMillis();
		View v = a.findViewById(R.id.list);
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 300, y + d / Math.abs(d) * 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300, y + d, 0));
		// Lets the refresh's requests answer and the list update.
		advance(1000);
	}

	@Test
	public void emergencyCallWaitsInTheQueueThenOpensItsRoom() {
		signIn("13950000001");
		// Two calls by another user go in the queue first, so the new call has two ahead of it.
		int first = created(), second = created();
		signInVerified("13950000002", "2");
		MainTabAct main = StartApp.launch();
		StartApp.showTab(main, 1);
		Activity home = tabChild(main, 1);
		home.findViewById(R.id.btn_link).performClick();
		// With no location yet, the link button only asks the user to wait.
		assertEquals("正在定位，请稍等", toast());
		// setFix supplies a location inside the city; after it is taken up, the button opens a tip
		// page whose URL ends with id=2, then a confirm dialog.
		setFix(31.574729, 120.301663, "0510", "无锡市梁溪区人民中路", "三阳广场");
		advance(1500);
		home.findViewById(R.id.btn_link).performClick();
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(shadowOf((WebView) tip.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("Help/get_tip?id=2"));
		tip.findViewById(R.id.ok).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// The started waiting screen carries the address and coordinates from setFix, not those of
		// callIntent.
		Intent call = started(CallActiveAct.class);
		assertEquals("无锡市梁溪区人民中路", call.getStringExtra("address"));
		assertEquals(31.574729, call.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(120.301663, call.getDoubleExtra("lng", 0), 1e-9);
		CallActiveAct wait = start(Robolectric.buildActivity(CallActiveAct.class, call));
		advance(100);
		// The queue position is polled; each call the test ends lowers it by one after the next 5
		// s poll.
		assertEquals("你前面还有2位在排队", text(wait, R.id.tip));
		status(first, "3");
		advance(5000);
		assertEquals("你前面还有1位在排队", text(wait, R.id.tip));
		status(second, "3");
		advance(5000);
		// With nobody ahead the waiting screen closes and starts the video screen.
		assertTrue(wait.isFinishing());
		// The stand-in server gives call n the room 8000 + n; this call came after the second.
		assertEquals(8001 + second, started(CallVideoAct.class).getIntExtra("ROOM_ID", -1));
	}

	@Test
	public void outsideTheCityTheTipStaysAndVideoLinkSaysItIsOutOfArea() {
		signInVerified("13950000014", "2");
		setFix(31.30, 120.62, "0512", "苏州市姑苏区", "");
		MainTabAct main = StartApp.launch();
		StartApp.showTab(main, 1);
		Activity home = tabChild(main, 1);
		advance(1500);
		// Outside the city the tip keeps its out-of-area text and the link button opens
		// DialogAdminOut instead of a call.
		assertEquals(List.of("您定位所在的地区不属于无锡地区"), texts(home.findViewById(R.id.tip)));
		home.findViewById(R.id.btn_link).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogAdminOut);
	}

	@Test
	public void rejectEndsTheCallOnTheServerAndAFailedConnectionEndsAfter20s() {
		signIn("13950000003");
		// A call by another user waits ahead, so the reject happens while this call is still
		// queued.
		int ahead = created();
		signIn("13950000004");
		CallActiveAct wait = start(Robolectric.buildActivity(CallActiveAct.class, callIntent()));
		advance(100);
		wait.findViewById(R.id.btn_reject).performClick();
		advance(1000);
		assertTrue(wait.isFinishing());
		advance(5000); // no room poll follows the reject
		assertNull(toast());
		// The current user's newest record reads status 3, so the reject ended the call on the
		// server.
		status(ahead, "3");
		assertEquals("3", ((VideoRecoredRun.VideoRecoredResultBean) new VideoRecoredRun(0).onRun()).getList().get(0).getSTATUS());

		DataInstance.getInstance().setNull2DB(); // signed out: the server refuses the call
		// Once made, players fail as on a phone when used in a wrong state.
		ShadowMediaPlayer.setCreateListener((p, s) -> new Handler(Looper.getMainLooper())
				.post(() -> s.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT)));
		ActivityController<CallActiveAct> c = Robolectric.buildActivity(CallActiveAct.class, callIntent());
		wait = start(c);
		// Signed out, the create request is refused with the server's message and the screen waits
		// out its failure time.
		assertEquals("请先登录", toast());
		c.pause().stop().restart().start().resume(); // the user leaves and comes back while it waits
		// Still open at 19.5 s and closed by 20.5 s, even across the pause and resume, so coming
		// back does not restart the 20 s count.
		advance(19500);
		assertFalse(wait.isFinishing());
		advance(1000);
		assertTrue(wait.isFinishing());
	}

	@Test
	public void videoCallWithoutRoomClosesWithAnError() {
		// Without a ROOM_ID extra the video screen closes at once with its room error toast.
		assertTrue(start(CallVideoAct.class).isFinishing());
		assertEquals("房间号错误", toast());
	}

	@Test
	public void videoCallEntersTheRoomAsTheUserAndLeavesWhenTheRoomEnds() {
		LoginRun.LoginResultBean me = signIn("13950000005");
		int[] call = picked();
		CallVideoAct video = video(new Intent(app(), CallVideoAct.class).putExtra("ROOM_ID", call[1]));
		TRTCCloud trtc = TRTCCloud.sharedInstance(app());
		// Entering the room passes the sign-in answer's SDK app id, user id, signature and private
		// map key as they are.
		assertTrue(trtc.inRoom);
		assertEquals(call[1], trtc.params.roomId);
		assertEquals(me.getSdkappid(), trtc.params.sdkAppId);
		assertEquals(me.getUSER_ID(), trtc.params.userId);
		assertEquals(me.getUsersig(), trtc.params.userSig);
		assertEquals(me.getPrivateMapKey(), trtc.params.privateMapKey);
		// The layout's first cloud view is the local preview, tagged with the user's own id.
		View local = ((TRTCVideoViewLayout) video.findViewById(R.id.ll_mainview)).getCloudVideoViewByIndex(0);
		assertSame(local, trtc.localPreviewView);
		assertEquals(me.getUSER_ID(), trtc.localPreviewView.getUserId());
		boolean front = trtc.frontCamera;
		// The recorder button flips between front and back camera.
		video.findViewById(R.id.btn_recorder).performClick();
		assertEquals(!front, trtc.frontCamera);
		// The call's status is polled; 5.1 s with the call open keeps the screen, and after status
		// 3 the next poll closes it and leaves the room.
		advance(5100);
		assertFalse(video.isFinishing());
		status(call[0], "3");
		advance(5000);
		assertTrue(video.isFinishing());
		assertFalse(trtc.inRoom);
	}

	@Test
	public void hangingUpAsksThenPlaysTheToneAndLeaves() {
		signIn("13950000006");
		CallVideoAct video = video(new Intent(app(), CallVideoAct.class).putExtra("ROOM_ID", picked()[1]));
		TRTCCloud trtc = TRTCCloud.sharedInstance(app());
		// Both hang-up and the back key open a confirm dialog; cancel keeps the call.
		video.findViewById(R.id.btn_reject).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您确定挂断视频么?", texts(ask.getWindow().getDecorView()).get(0));
		ask.findViewById(R.id.cancel).performClick();
		video.onBackPressed();
		assertTrue(ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// Confirming first plays the hang-up tone: the room is still entered right away and left
		// 500 ms later, when the screen also finishes.
		assertTrue(trtc.inRoom);
		advance(500);
		assertFalse(trtc.inRoom);
		assertTrue(video.isFinishing());
	}

	@Test
	public void pushedCallOpensWhilePendingIsAnsweredAndClosedByCmd101() {
		// With no signed-in user, a push whose text is not a command opens nothing.
		push("来电");
		assertNull(started(CallRevAct.class));
		signIn("13950000007");
		// room belongs to a picked call of another user; ahead queues before the call the waiting
		// screen makes.
		int room = picked()[1], ahead = created();
		signIn("13950000008");
		CallActiveAct wait = start(Robolectric.buildActivity(CallActiveAct.class, callIntent()));
		advance(100);
		// Command 100 with a room closes the waiting screen, starts the incoming call screen with
		// that room and keeps the room in IS_REV_CALL.
		push("{\"cmd\":100,\"userid\":\"10001\",\"roomid\":" + room + "}");
		assertTrue(wait.isFinishing());
		assertEquals(room, started(CallRevAct.class).getIntExtra("ROOM_ID", -1));
		assertEquals(room, MyApplet.getInstance().IS_REV_CALL);
		status(ahead, "3");
		status(ahead + 1, "3"); // the call the waiting screen had made

		StartApp.launch();
		CallRevAct rev = start(Robolectric.buildActivity(CallRevAct.class, started(CallRevAct.class)));
		assertEquals(room, rev.getIntent().getIntExtra("ROOM_ID", -1));
		// Answering clears IS_REV_CALL to -1, closes the incoming screen and starts the video
		// screen in the pushed room.
		rev.findViewById(R.id.btn_answer).performClick();
		assertTrue(rev.isFinishing());
		assertEquals(-1, MyApplet.getInstance().IS_REV_CALL);
		CallVideoAct video = video(started(CallVideoAct.class));
		assertEquals(room, TRTCCloud.sharedInstance(app()).params.roomId);
		// Command 101 closes the video screen and leaves the room.
		push("{\"cmd\":101}");
		assertTrue(video.isFinishing());
		assertFalse(TRTCCloud.sharedInstance(app()).inRoom);
	}

	@Test
	public void myCallsListNewestFirstTenAPage() {
		signIn("13950000010");
		MeAct me = start(MeAct.class);
		// The police call list entry stays hidden for a plain user.
		assertEquals(View.GONE, me.findViewById(R.id.li_videolist).getVisibility());
		me.findViewById(R.id.btn_link).performClick();
		VideoRecordAct act = start(Robolectric.buildActivity(VideoRecordAct.class, started(VideoRecordAct.class)));
		// Before any call the list shows its empty view.
		assertEquals(List.of("暂无数据"), texts(list(act).getEmptyView()));

		int[] call = null;
		// Eleven picked calls, each ended before the next is made, so one at most is open; the
		// last is left open for the operator.
		for (int i = 0; i < 11; i++) {
			if (call != null)
				status(call[0], "3");
			call = picked();
		}
		signIn("13950000011"); // the operator takes the newest call
		new ExitRoomRun(call[1]).onRun();
		status(call[0], "3");
		signIn("13950000010");
		// A pull-down reloads the first page of 10, newest first; the top row has date, status
		// label, time span and the operator's number in both of its last two fields.
		pull(act, true);
		List<List<String>> rows = rows(act);
		assertEquals(10, rows.size());
		assertTrue(String.join("|", rows.get(0)), String.join("|", rows.get(0)).matches(
				"\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\|已完成\\|\\d\\d:\\d\\d:\\d\\d—\\d\\d:\\d\\d:\\d\\d\\|接线员：13950000011\\|民警:13950000011"));
		// A pull-up adds the next page, here the one remaining call, whose operator fields are
		// empty because no operator took it.
		pull(act, false);
		rows = rows(act);
		assertEquals(11, rows.size());
		assertEquals(List.of("已完成", "接线员：", "民警:"), List.of(rows.get(10).get(1), rows.get(10).get(3), rows.get(10).get(4)));
		// Pulling down again drops back to the first page of 10.
		pull(act, true);
		assertEquals(10, rows(act).size());
		int waiting = created(); // no end, so no span
		pull(act, true);
		ListView lv = list(act);
		// The view of position 2, an ended call with a span, is reused for position 1, the open
		// call, whose time must then read empty.
		View row = lv.getAdapter().getView(2, null, lv);
		assertEquals("", ((TextView) lv.getAdapter().getView(1, row, lv).findViewById(R.id.time)).getText().toString());
		status(waiting, "3");
	}

	@Test
	public void handledCallsShowStatusLabelsAndDialTheReporter() {
		signInVerified("13950000012", "2");
		// Five calls by the reporter, each picked up; the officer user with role 4 then leaves
		// each room and sets call i to status i, from 0 to 4.
		int[][] calls = new int[5][];
		for (int i = 0; i < 5; i++)
			calls[i] = picked();
		signInVerified("13950000013", "4");
		for (int i = 0; i < 5; i++) {
			new ExitRoomRun(calls[i][1]).onRun();
			status(calls[i][0], String.valueOf(i));
		}
		MeAct me = start(MeAct.class);
		// With role 4 the police call list entry shows.
		assertEquals(View.VISIBLE, me.findViewById(R.id.li_videolist).getVisibility());
		me.findViewById(R.id.li_videolist).performClick();
		PoliceVideoRecordAct act = start(Robolectric.buildActivity(PoliceVideoRecordAct.class, started(PoliceVideoRecordAct.class)));
		status(calls[1][0], "3"); // a queued call would hold back the later ones
		List<List<String>> rows = rows(act);
		List<String> labels = new ArrayList<>();
		for (List<String> row : rows)
			labels.add(row.get(1));
		// Rows run newest first, so the labels go from status 4 down to status 0.
		assertEquals(List.of("失效", "已完成", "处理中", "排队中", "初始创建"), labels);
		// The newest row names the operator and the reporter with name and phone.
		assertTrue(rows.get(0).containsAll(List.of("接线员：13950000013", "报警人:张三 13950000012")));
		ListView lv = list(act);
		View row = lv.getAdapter().getView(1, null, lv); // a row reused for a call with no end shows no span
		assertEquals("", ((TextView) lv.getAdapter().getView(3, row, lv).findViewById(R.id.time)).getText().toString());
		// The reporter's phone button starts a dial intent with a tel: URI.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.alarmuser_right).performClick();
		assertEquals("tel:13950000012", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	public void huaweiTokenReachesItsReceiver() {
		Intent token = new Intent("com.huawei.android.push.intent.REGISTRATION").putExtra("device_token", "hw-token-1");
		// The Huawei registration action must reach a registered MyHuaweiReceiver; waitHttp then
		// lets any request it starts answer.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(token).stream().anyMatch(r -> r instanceof MyHuaweiReceiver));
		app().sendBroadcast(token);
		waitHttp();
	}
}
