/*
 * Robolectric tests cover incident reports: the report button's login and identity gate from the
 * main tabs, a new report with photos, videos and a picked place, the nearby-places picker, the
 * video player's mute and the list of one's own reports by status. They also cover location
 * errors. Screens are answered through the latest popup dialog (choose) and Robolectric's shadows,
 * and list screens page by drag gestures (pull). The tests read what the server stored through
 * stored and serverGet. Row counts subtract 1 throughout and the first item sits at position 1, as
 * the tests treat one row of each list as not an item.
 */
package cn.norlevel.wx110.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import cn.norlevel.entity.MyPoiItem;
import cn.norlevel.protocol.CreateReportRun;
import cn.norlevel.protocol.RecoredEventRun;
import cn.norlevel.wx110.act.base.DialogAuthInfo;
import cn.norlevel.wx110.act.base.DialogTipInfo;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.norlevel.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.IdentityHashMap;
import java.util.List;

public class ReportTest extends AppTestBase {

	/**
	 * A small 8 by 8 bitmap that stands for a camera photo in the tests.
	 */
	static Bitmap bitmap() {
		return Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
	}

	/** Taps item i of the latest dialog's li_popup and returns the screen's request for a result. */
	static IntentForResult choose(Activity a, int i) {
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.li_popup)).getChildAt(i).performClick();
		// getNextStartedActivityForResult pops the request, so it is null if the tap started
		// nothing for a result.
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** Pulls a laid-out pull-to-refresh view down (dir 1) or up (dir -1) past its header height. */
	static void pull(View v, int dir) {
		// Measures and lays the view out at 720 by 6000 pixels first, so it has a size for the
		// touch events to act on.
		v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 720, 6000);
		int hh = v.getResources().getDimensionPixelSize(R.dimen.ptr_header_height);
		long t = SystemClock.uptimeMillis();
		// Down at y 3000, a 20-pixel move to begin the drag, then release 2·hh+10 from the start
		// in direction dir; with hh = 60 and dir = -1 the release is at y 2870, past the header
		// height.
		int[][] moves = { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 20 }, { MotionEvent.ACTION_UP, 2 * hh + 10 } };
		for (int[] m : moves)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 100, 3000 + dir * m[1], 0));
		waitHttp();
	}

	static ImageView cell(GridView g) {
		// Builds a new view for item 0 through the adapter rather than reading the one on screen,
		// so it shows the adapter's current state.
		return g.getAdapter().getView(0, null, g).findViewById(R.id.item_grida_image);
	}

	static RecoredEventRun.RecoredEventItem item(ListView l, int position) {
		return (RecoredEventRun.RecoredEventItem) l.getItemAtPosition(position);
	}

	static List<RecoredEventRun.RecoredEventItem> stored(String status) {
		// Runs the records request directly for page 1 and the given status and returns its list;
		// the tests call it with "".
		return ((RecoredEventRun.RecoredEventResultBean) new RecoredEventRun(1, status).onRun()).getList();
	}

	@Test
	public void reportButtonAsksLoginThenIdentityThenShowsTipThenOpensNewReport() {
		MainTabAct main = StartApp.launch();
		StartApp.showTab(main, 1);
		// The tab is hosted in a parent activity, so the for-result requests are recorded on group
		// and their results are delivered there.
		Activity tab = tabChild(main, 1), group = tab.getParent();
		tab.findViewById(R.id.btn_report).performClick();
		IntentForResult r = shadowOf(group).getNextStartedActivityForResult();
		assertEquals(LoginAct.class.getName(), r.intent.getComponent().getClassName());
		signIn("13940000001");
		// Null result data is enough for both the login and the identity answers.
		shadowOf(group).receiveResult(r.intent, Activity.RESULT_OK, null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof DialogAuthInfo && d.isShowing());
		d.findViewById(R.id.ok).performClick();
		r = shadowOf(group).getNextStartedActivityForResult();
		assertEquals(AuthenticationAct.class.getName(), r.intent.getComponent().getClassName());
		signInVerified("13940000001", "1");
		shadowOf(group).receiveResult(r.intent, Activity.RESULT_OK, null);
		d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof DialogTipInfo && d.isShowing());
		// The tip dialog's web view loads get_tip?id=1; its ok opens CreateReportAct from the tab
		// itself, not for a result.
		assertTrue(shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/Help/get_tip?id=1"));
		d.findViewById(R.id.ok).performClick();
		assertEquals(CreateReportAct.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newReportSendsContentPlacesPhotosAndRecordedVideo() throws Exception {
		signInVerified("13940000002", "1");
		// setFix gives position, city code "0510", address and place name; the new report prefills
		// user name, phone and the place name in both address fields.
		setFix(31.574729, 120.301663, "0510", "无锡市梁溪区人民中路", "三阳广场");
		CreateReportAct act = start(CreateReportAct.class);
		assertEquals("张三 13940000002 三阳广场 三阳广场", text(act, R.id.link_user) + " " + text(act, R.id.link_mobile)
				+ " " + text(act, R.id.curr_address) + " " + text(act, R.id.address));
		// Two photos: one from the camera, one from the gallery.
		GridView photos = (GridView) ((ViewGroup) act.findViewById(R.id.liLayout)).getChildAt(0);
		// Cell 0 with popup item 0, answered with a "data" bitmap, is a camera photo; cell 1 with
		// item 2, answered with a content Uri whose stream is registered, is a gallery photo.
		photos.performItemClick(null, 0, 0);
		IntentForResult r = choose(act, 0);
		shadowOf(act).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("data", bitmap()));
		photos.performItemClick(null, 1, 1);
		r = choose(act, 2);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap().compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri img = Uri.parse("content://media/external/images/media/7");
		shadowOf(act.getContentResolver()).registerInputStream(img, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(act).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(img));
		// Two photos plus one more cell make 3.
		assertEquals(3, photos.getCount());
		// A video from the gallery fills the cell; playing it and deleting there empties the cell.
		GridView videos = act.findViewById(R.id.videolist);
		// Item 2 answered with a MediaStore video row of 15230 ms fills the cell; tapping it again
		// opens RecordPlayAct with that video, whose nav button deletes it and finishes.
		videos.performItemClick(null, 0, 0);
		r = choose(act, 2);
		ContentValues cv = new ContentValues();
		cv.put(MediaStore.Video.Media.DISPLAY_NAME, "v.mp4");
		cv.put(MediaStore.Video.Media.DURATION, 15230);
		Uri vid = act.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cv);
		shadowOf(act).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(vid));
		videos.performItemClick(null, 0, 0);
		Intent play = shadowOf(act).getNextStartedActivity();
		assertEquals(RecordPlayAct.class.getName(), play.getComponent().getClassName());
		RecordPlayAct player = start(Robolectric.buildActivity(RecordPlayAct.class, play));
		player.findViewById(R.id.nav_btn_img).performClick();
		waitHttp();
		assertTrue(player.isFinishing());
		assertEquals(R.drawable.icon_addpic, shadowOf(cell(videos).getDrawable()).getCreatedFromResId());
		// A recorded video (RecordAct) shows its first frame.
		videos.performItemClick(null, 0, 0);
		// Item 0 opens RecordAct; after two taps on btn_record it holds RESULT_OK and a VIDEO_PATH
		// naming an existing file.
		r = choose(act, 0);
		RecordAct rec = start(Robolectric.buildActivity(RecordAct.class, r.intent));
		rec.findViewById(R.id.btn_record).performClick();
		rec.findViewById(R.id.btn_record).performClick();
		String path = shadowOf(rec).getResultIntent().getStringExtra("VIDEO_PATH");
		assertTrue(shadowOf(rec).getResultCode() == Activity.RESULT_OK && new java.io.File(path).isFile());
		Bitmap frame = Bitmap.createBitmap(6, 3, Bitmap.Config.ARGB_8888);
		// A duration and a 6 by 3 frame are registered for that path, so the cell's 6x3 bitmap
		// proves the frame was read.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "15230");
		// Robolectric's getFrameAtTime() reads the frame at time 1.
		ShadowMediaMetadataRetriever.addFrame(path, 1, frame);
		shadowOf(act).receiveResult(r.intent, Activity.RESULT_OK, shadowOf(rec).getResultIntent());
		Bitmap shown = ((BitmapDrawable) cell(videos).getDrawable()).getBitmap();
		assertEquals("6x3", shown.getWidth() + "x" + shown.getHeight());
		// The incident place picked in LBSAddressAct.
		act.findViewById(R.id.location).performClick();
		r = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(LBSAddressAct.class.getName(), r.intent.getComponent().getClassName());
		// LBSAddressAct returns the place as a JSON string under MyPoiItem; its title replaces the
		// incident address.
		shadowOf(act).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("MyPoiItem",
				"{\"title\":\"东林书院\",\"snippet\":\"无锡市梁溪区解放东路\",\"latitude\":31.580403,\"longitude\":120.311175}"));
		assertEquals("东林书院", text(act, R.id.address));
		((TextView) act.findViewById(R.id.edit)).setText("路口有人打架");
		act.findViewById(R.id.btn).performClick();
		waitHttp();
		assertTrue("提交成功".equals(toast()) && act.isFinishing());
		// The stored report carries the typed content and the picked place's name and latitude,
		// not the fix's.
		RecoredEventRun.RecoredEventItem item = stored("").get(0);
		assertEquals("路口有人打架 东林书院 31.580403", item.getCONTENT() + " " + item.getEVENT_LOCATION_NAME() + " " + item.getEVENT_LOCATION_LATITUDE());
		// split("<img ") gives one more piece than there are tags when the text does not end with
		// the tag, so "3 2" means two img tags and one video tag.
		String page = serverGet(item.getURL().substring(item.getURL().indexOf("page/")));
		// Two photos and one video stored.
		assertEquals("3 2", page.split("<img ").length + " " + page.split("<video ").length);
	}

	@Test
	public void nearbyPlacesPageAndReturnThePick() {
		setFix(31.574729, 120.301663, "0510", "无锡市梁溪区人民中路", "三阳广场");
		ActivityController<LBSAddressAct> c = Robolectric.buildActivity(LBSAddressAct.class);
		LBSAddressAct act = start(c);
		PullToRefreshListView places = act.findViewById(R.id.shareLocationListView);
		ListView list = places.getRefreshableView();
		// The first load shows 20 places; pulling up (dir -1) adds a page with one more (21), and
		// pulling down reloads just the first page (20).
		assertEquals(20, list.getCount() - 1);
		pull(places, -1);
		assertEquals(21, list.getCount() - 1);
		pull(places, 1);
		assertEquals(20, list.getCount() - 1);
		// Position 2 is the second place; the pick comes back as MyPoiItem JSON with RESULT_OK and
		// the page finishes.
		list.performItemClick(null, 2, 2);
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		MyPoiItem pick = JSON.parseObject(shadowOf(act).getResultIntent().getStringExtra("MyPoiItem"), MyPoiItem.class);
		assertEquals("人民中路便利店 31.57421", pick.getTitle() + " " + pick.getLatitude());
		assertTrue(act.isFinishing());
		TextureMapView map = act.findViewById(R.id.shareLocationMapView);
		AMap shown = map.getMap();
		c.pause().stop().destroy();
		assertNotSame(shown, map.getMap()); // released with the page, the view hands out a new map
	}

	@Test
	public void playerMutesUnmutesAndGivesTheVolumeBackOnPause() {
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		// The music stream starts at 5 so that muting and restoring can be told apart.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		ActivityController<RecordPlayAct> c = Robolectric.buildActivity(RecordPlayAct.class,
				new Intent().putExtra("VIDEO_PATH", "/sdcard/v.mp4"));
		RecordPlayAct act = start(c);
		// Once the window has focus the video from VIDEO_PATH is in START state and the music
		// stream is muted to 0 with the quiet icon.
		c.windowFocusChanged(true);
		VideoView video = act.findViewById(R.id.falsh_video);
		assertEquals("/sdcard/v.mp4 " + ShadowVideoView.START, shadowOf(video).getVideoURIString() + " " + shadowOf(video).getCurrentVideoState());
		ImageView quiet = act.findViewById(R.id.recorder_quiet);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.quiet, shadowOf(quiet.getDrawable()).getCreatedFromResId());
		// Each tap toggles: unmuting puts back 5 and shows noquiet, and a second tap mutes again.
		quiet.performClick();
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.noquiet, shadowOf(quiet.getDrawable()).getCreatedFromResId());
		quiet.performClick();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Pausing the page puts the volume back to 5 even while muted.
		c.pause();
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void myReportsListByStatusPageAndFollowTheHandledMove() {
		signIn("13940000005");
		// Eleven reports, 举报1 to 举报11, are made directly through CreateReportRun for the signed-in
		// account; IdentityHashMap compares keys by reference.
		for (int i = 1; i <= 11; i++) {
			IdentityHashMap<String, Object> form = new IdentityHashMap<>();
			form.put("content", "举报" + i);
			new CreateReportRun(form).onRun();
		}
		MeAct me = start(MeAct.class);
		me.findViewById(R.id.btn_report).performClick();
		ReportEventAct act = start(Robolectric.buildActivity(ReportEventAct.class, shadowOf(me).getNextStartedActivity()));
		PullToRefreshListView all = act.findViewById(R.id.list_all);
		ListView list = all.getRefreshableView();
		// The first page holds 10, newest first, so position k holds 举报(12−k) and 举报11 is at 1;
		// pulling up adds 举报1 at 11, and pulling down goes back to 10.
		assertEquals("10 举报11", (list.getCount() - 1) + " " + item(list, 1).getCONTENT());
		pull(all, -1);
		assertEquals("11 举报1", (list.getCount() - 1) + " " + item(list, 11).getCONTENT());
		pull(all, 1);
		assertEquals(10, list.getCount() - 1);
		// Nothing handled yet: the handled tab shows the empty view.
		((RadioButton) act.findViewById(R.id.hasdo)).setChecked(true);
		waitHttp();
		ViewPager pager = act.findViewById(R.id.viewpager);
		PullToRefreshListView hasdo = act.findViewById(R.id.list_hasdo);
		ListView handled = hasdo.getRefreshableView();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(handled.getEmptyView().isShown());
		// The centre marks 举报3 handled: it moves from the unhandled tab to the handled one.
		String url = item(list, 9).getURL();
		serverGet("stub/report_handled?id=" + url.substring(url.indexOf("id=") + 3));
		// Refreshing the handled list now shows 举报3 alone.
		pull(hasdo, 1);
		assertEquals("1 举报3", (handled.getCount() - 1) + " " + item(handled, 1).getCONTENT());
		assertTrue(handled.isShown());
		// Page 2 checks the nodo radio; its 10 open reports skip 举报3, so positions 1 to 8 hold 11,
		// 10, 9, 8, 7, 6, 5, 4 and position 8 is 举报4.
		pager.setCurrentItem(2);
		waitHttp();
		ListView open = ((PullToRefreshListView) act.findViewById(R.id.list_nodo)).getRefreshableView();
		assertTrue(((RadioButton) act.findViewById(R.id.nodo)).isChecked());
		assertEquals("10 举报4", (open.getCount() - 1) + " " + item(open, 8).getCONTENT());
		// Position 1 opens 举报11's page in WebViewRefreshAct.
		open.performItemClick(null, 1, 1);
		Intent detail = shadowOf(act).getNextStartedActivity();
		assertEquals(WebViewRefreshAct.class.getName(), detail.getComponent().getClassName());
		String page = detail.getStringExtra("URL");
		assertTrue(serverGet(page.substring(page.indexOf("page/"))).contains("举报11"));
	}

	@Test
	public void locationErrorsAndEmptyContentAreShown() {
		signInVerified("13940000006", "1");
		LBSAddressAct lbs = start(LBSAddressAct.class);
		// With no fix set, both screens show the location error text with code 12.
		assertEquals("定位失败,错误码（12）", text(lbs, R.id.tip));
		CreateReportAct act = start(CreateReportAct.class);
		assertEquals("定位失败,错误码（12）", text(act, R.id.tip));
		// A fix without a city code is skipped.
		setFix(31.574729, 120.301663, null, "无锡市梁溪区人民中路", "三阳广场");
		// After 1500 ms the fix without a city code has left both address fields empty.
		advance(1500);
		assertEquals("", text(act, R.id.curr_address) + text(act, R.id.address));
		// Submitting with no text gives the empty-content toast, and no report is stored for the
		// account.
		act.findViewById(R.id.btn).performClick();
		waitHttp();
		assertEquals("内容不能为空", toast());
		assertEquals(0, stored("").size());
	}
}
