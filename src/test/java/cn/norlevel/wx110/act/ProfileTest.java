/*
 * Robolectric tests drive the profile side of the app: the nav icon's sign-in route, an expired
 * session, the My page, logout, avatar upload, feedback and the About page. Each test starts
 * screens with the inherited helpers and answers their for-result requests through Robolectric's
 * shadows. It waits for network calls with waitHttp before checking toasts, views or what the
 * server holds (read with serverGet). The small helpers here pop started intents, so a test must
 * take intents in the order the screen started them.
 */
package cn.norlevel.wx110.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norlevel.entity.DataInstance;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Sign-in routing, the My page, avatar, feedback and About. */
public class ProfileTest extends AppTestBase {

	/** The screen the activity started last (not for result). */
	static Intent next(Activity a) {
		// getNextStartedActivity removes the intent it returns, so a second call yields the screen
		// started after it, or null when none is left.
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Pops the pending for-result request and hands it back to the activity with the given code
	 * and an empty data Intent, then waits for any HTTP work the result starts. With no request
	 * pending the pop gives null and the .intent access throws NullPointerException.
	 */
	static void answer(Activity a, int code) {
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(i, code, new Intent());
		waitHttp();
	}

	/**
	 * An implicit intent has no component, so this throws NullPointerException for it; the tests
	 * pass only intents that name a screen class.
	 */
	static String cls(Intent i) {
		return i.getComponent().getClassName();
	}

	/**
	 * Unsigned, the tap asks for LoginAct; a fresh account then goes through SelectRolesAct and
	 * AuthenticationAct, and cancelling identity still lands on MeAct. peek leaves each request
	 * queued so that answer can pop and complete it.
	 */
	@Test
	public void userIconRoutesThroughSignIn() {
		NewsAct news = start(NewsAct.class);
		news.findViewById(R.id.nav_btn_img).performClick();
		assertEquals(LoginAct.class.getName(), cls(shadowOf(news).peekNextStartedActivityForResult().intent));
		signIn("13920700001");
		answer(news, Activity.RESULT_OK);
		assertEquals(SelectRolesAct.class.getName(), cls(shadowOf(news).peekNextStartedActivityForResult().intent));
		answer(news, Activity.RESULT_OK);
		assertEquals(AuthenticationAct.class.getName(), cls(shadowOf(news).peekNextStartedActivityForResult().intent));
		answer(news, Activity.RESULT_CANCELED);
		assertEquals(MeAct.class.getName(), cls(next(news)));

		// After setNull2DB the same tap again asks for a result; signing in a verified account
		// ("2") and answering OK goes straight to MeAct, with no role or identity screen.
		DataInstance.getInstance().setNull2DB();
		news.findViewById(R.id.nav_btn_img).performClick();
		signInVerified("13920700002", "2");
		answer(news, Activity.RESULT_OK);
		assertEquals(MeAct.class.getName(), cls(next(news)));
	}

	@Test
	public void sessionEndedRestartsAtSplash() {
		signIn("13920700003");
		// The server no longer knows the stored token (as after it dropped its sessions).
		DataInstance.getInstance().getUserBody().setToken("0123456789abcdef0123456789abcdef");
		// With a token the server rejects, the screen finishes as soon as it starts and opens
		// SplashAct instead.
		VideoRecordAct a = start(VideoRecordAct.class);
		assertTrue(a.isFinishing());
		assertEquals(SplashAct.class.getName(), cls(next(a)));
		DataInstance.getInstance().setNull();
		assertFalse(DataInstance.getInstance().isLogin());
	}

	@Test
	public void myPageShowsUserAndOpensEachRow() {
		// An account that is not verified shows its phone number as nickname, the auth_error badge
		// and no video list row.
		signIn("13920700004");
		MeAct me = start(MeAct.class);
		assertEquals("13920700004", text(me, R.id.nickname));
		assertEquals(R.drawable.auth_error, shadowOf(((ImageView) me.findViewById(R.id.btn_auth)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, me.findViewById(R.id.li_videolist).getVisibility());

		// Verified with "1": the real name, ic_cret at index 2 of getCompoundDrawables (left, top,
		// right, bottom, so the right side), the auth_ok badge and the version line.
		signInVerified("13920700005", "1");
		me = start(MeAct.class);
		assertEquals("张三", text(me, R.id.nickname));
		assertEquals(R.drawable.ic_cret, shadowOf(((TextView) me.findViewById(R.id.nickname)).getCompoundDrawables()[2]).getCreatedFromResId());
		assertEquals(R.drawable.auth_ok, shadowOf(((ImageView) me.findViewById(R.id.btn_auth)).getDrawable()).getCreatedFromResId());
		assertTrue(text(me, R.id.updateText).startsWith("版本更新(当前版本:V1.0"));
		// rows[i] must open screens[i]; because next pops, each check sees only the intent its own
		// click started, e.g. i = 1 pairs li_videolist with PoliceVideoRecordAct.
		int[] rows = { R.id.btn_pwd, R.id.li_videolist, R.id.btn_link, R.id.btn_report, R.id.aboutAction, R.id.btn_feedback, R.id.btn_roles };
		Class<?>[] screens = { FindCheckAct.class, PoliceVideoRecordAct.class, VideoRecordAct.class, ReportEventAct.class,
				AboutAct.class, FeedBackAct.class, SelectRolesAct.class };
		for (int i = 0; i < rows.length; i++) {
			me.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), cls(next(me)));
		}
		// One 返回, the nav bar's, and it closes the page.
		assertEquals(1, Collections.frequency(texts(me.getWindow().getDecorView()), "返回"));
		me.findViewById(R.id.nav_back).performClick();
		assertTrue(me.isFinishing());
	}

	@Test
	public void logoutAsksThenClearsUserAndRestarts() {
		signIn("13920700006");
		MeAct me = start(MeAct.class);
		// The logout button shows a confirm dialog; only its ok button leads on to SplashAct.
		me.findViewById(R.id.loginout_btn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(texts(d.getWindow().getDecorView()).contains("您确定注销登陆么?"));
		d.findViewById(R.id.ok).performClick();
		assertEquals(SplashAct.class.getName(), cls(next(me)));
		DataInstance.getInstance().setNull();
		assertFalse(DataInstance.getInstance().isLogin());
	}

	@Test
	public void avatarFromGalleryAndCameraIsUploaded() throws Exception {
		signIn("13920700007");
		MeAct me = start(MeAct.class);
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(me.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		// pick 2 (the third popup item, answered with a content Uri) is the gallery and pick 0
		// (the first, answered with a "data" bitmap extra) is the camera; the loop runs for 2,
		// then 0, and stops at -2.
		for (int pick = 2; pick >= 0; pick -= 2) {
			me.findViewById(R.id.photo).performClick();
			((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.li_popup)).getChildAt(pick).performClick();
			Intent i = shadowOf(me).getNextStartedActivityForResult().intent;
			shadowOf(me).receiveResult(i, Activity.RESULT_OK, pick == 0 ? new Intent().putExtra("data", b) : new Intent().setData(uri));
			// The 40-pixel width shows the picked picture is on screen before the upload finishes;
			// the upload then stores a path under the wx110.api.host property plus
			// "upload/avatar".
			Bitmap shown = avatar(me);
			assertEquals(40, shown.getWidth());
			waitHttp();
			assertEquals("修改头像成功", toast());
			String path = DataInstance.getInstance().getUserBody().getAVATAR_PATH();
			assertTrue(path, path.startsWith(System.getProperty("wx110.api.host") + "upload/avatar"));
			// Then the server's picture is loaded into it.
			waitUntil(() -> avatar(me) != shown && avatar(me).getWidth() == 40);
		}
		// Made anew while the camera was open, the page still takes the photo (0x301: the camera's request).
		MeAct again = start(MeAct.class);
		// onActivityResult is called directly on a new page that never opened the camera, so the
		// page must accept the result without a request of its own.
		again.onActivityResult(0x301, Activity.RESULT_OK, new Intent().putExtra("data", b));
		assertEquals(40, avatar(again).getWidth());
	}

	/**
	 * Throws ClassCastException if the photo view holds a drawable that is not a BitmapDrawable.
	 */
	static Bitmap avatar(Activity me) {
		return ((BitmapDrawable) ((ImageView) me.findViewById(R.id.photo)).getDrawable()).getBitmap();
	}

	@Test
	public void feedbackIsStoredAndCloses() {
		// The padded text is saved trimmed: the server's feedback line ends with "|地图加载太慢" and not
		// with the spaces.
		signIn("13920700008");
		FeedBackAct a = start(FeedBackAct.class);
		((EditText) a.findViewById(R.id.edit1)).setText("  地图加载太慢  ");
		a.findViewById(R.id.submit_btn).performClick();
		waitHttp();
		assertEquals("谢谢您保贵的意见", toast());
		assertTrue(a.isFinishing());
		assertTrue(serverGet("stub/feedback").endsWith("|地图加载太慢"));
	}

	@Test
	public void emptyFeedbackIsRefused() {
		// No sign-in is needed to see this: whitespace-only text counts as empty, a toast asks for
		// content and the page stays open.
		FeedBackAct a = start(FeedBackAct.class);
		((EditText) a.findViewById(R.id.edit1)).setText("   ");
		a.findViewById(R.id.submit_btn).performClick();
		waitHttp();
		assertEquals("请填写内容", toast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void aboutShowsVersionPrivacyAndSharePanel() {
		AboutAct a = start(AboutAct.class);
		assertEquals("版本号:1.0.0", text(a, R.id.text));
		// btn2 opens the privacy page in WebViewRefreshAct; the URL's part from "api/" on is
		// fetched through serverGet (with no "api/", indexOf gives -1 and substring throws).
		a.findViewById(R.id.btn2).performClick();
		Intent i = next(a);
		assertEquals(WebViewRefreshAct.class.getName(), cls(i));
		String url = i.getStringExtra("URL");
		assertTrue(serverGet(url.substring(url.indexOf("api/"))).contains("隐私保护"));
		// btn1 shows the share panel li; with no WeChat package installed QBtn only gives a toast,
		// and idclose hides the panel again.
		a.findViewById(R.id.btn1).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.li).getVisibility());
		a.findViewById(R.id.QBtn).performClick();
		assertEquals("没有安装微信,请先安装微信!", toast());
		a.findViewById(R.id.idclose).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.li).getVisibility());
	}

	@Test
	public void aboutSharesToWeChat() throws Exception {
		// WeChat on the phone: its package signed with the certificate the WeChat SDK checks (read from the SDK).
		String sdk = new String(getClass().getResourceAsStream("/com/tencent/mm/opensdk/openapi/WXApiImplComm.class").readAllBytes(), StandardCharsets.ISO_8859_1);
		// If the pattern is not found, m.group() throws IllegalStateException and the test stops
		// there.
		Matcher m = Pattern.compile("308202eb[0-9a-f]+").matcher(sdk);
		m.find();
		PackageInfo p = new PackageInfo();
		p.packageName = "com.tencent.mm";
		p.signatures = new Signature[] { new Signature(m.group()) };
		shadowOf(app().getPackageManager()).installPackage(p);
		AboutAct a = start(AboutAct.class);
		// Timeline is shared from QBtn and Session from FBtn; the share intent is taken from the
		// application's started activities, and the request is rebuilt from its extras to check
		// the scene and that an image is sent.
		for (int scene : new int[] { SendMessageToWX.Req.WXSceneTimeline, SendMessageToWX.Req.WXSceneSession }) {
			a.findViewById(scene == SendMessageToWX.Req.WXSceneSession ? R.id.FBtn : R.id.QBtn).performClick();
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals("com.tencent.mm", i.getComponent().getPackageName());
			SendMessageToWX.Req req = new SendMessageToWX.Req(i.getExtras());
			assertEquals(scene, req.scene);
			assertTrue(req.message.mediaObject instanceof WXImageObject);
		}
	}

	@Test
	public void aboutUpdateCheck() {
		AboutAct a = start(AboutAct.class);
		// The first check finds a newer version on the server, so the update dialog shows with its
		// title and release notes.
		a.findViewById(R.id.updataAction).performClick();
		waitHttp();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("升极提醒", shadowOf(d).getTitle().toString());
		assertEquals("1. 修复已知问题\n2. 优化报警体验", shadowOf(d).getMessage().toString());
		d.dismiss();
		// With the server's version set to 1 the next check reports the app as current: a toast
		// and no new dialog, since the latest one is still the one dismissed above.
		serverGet("stub/app_version?v=1");
		try {
			a.findViewById(R.id.updataAction).performClick();
			waitHttp();
			assertEquals("已经是最新的版本了", toast());
			assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		} finally {
			// Runs even if a check fails, so the version change does not carry into later tests.
			serverGet("stub/app_version?v=2");
		}
	}
}
