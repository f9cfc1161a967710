/*
 * Gates screen launches behind login and walks the user through login, role selection, identity
 * check and the profile screen. A launch asked for while logged out is parked in a single pending
 * slot, and the login screen opens for result ID_LOGIN. When that login returns RESULT_OK,
 * onActivityResult replays the parked launch. The nav avatar button runs a separate chain through
 * ID_LOGIN_USER_ID, ID_ROLES_ID and ID_AUTH_ID, and each step picks the next screen from flags in
 * DataInstance. A 201 HTTP result logs the user out and goes back to the splash screen.
 */
package com.norlevel.actbase;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import cn.norlevel.entity.DataInstance;
import cn.norlevel.protocol.LoginRun;
import cn.norlevel.wx110.act.AuthenticationAct;
import cn.norlevel.wx110.act.LoginAct;
import cn.norlevel.wx110.act.MeAct;
import cn.norlevel.wx110.act.R;
import cn.norlevel.wx110.act.SelectRolesAct;
import cn.norlevel.wx110.act.SplashAct;

import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.utils.ParamsCheckUtils;

import java.io.Serializable;

public abstract class HttpLoginMyActBase extends HttpMyActBase {

	/**
	 * True when the parked launch must be replayed with startActivityForResult and code; set by
	 * whichever startActivityWithLogin overload parked it.
	 */
	private boolean bStartActForResult = false;
	private int code;
	/**
	 * Single pending launch slot: a second launch parked before login returns overwrites the
	 * first, and null means there is nothing to replay.
	 */
	private Intent intents = null;

	protected static final int ID_LOGIN = 0x99;
	protected static final int ID_LOGIN_USER_ID = 0x100;
	protected static final int ID_AUTH_ID = 0x101;
	protected static final int ID_ROLES_ID = 0x102;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A login that ends with any other result code falls through to super and keeps the parked
		// intent, so a later successful login still replays it.
		if (requestCode == ID_LOGIN && resultCode == RESULT_OK) {
			onActivityLoginOkResult(data);
		} else if (ID_LOGIN_USER_ID == requestCode) {
			if (resultCode == RESULT_OK) {
				// Branch order matters: a registered user goes to role selection even when already
				// authenticated, e.g. isRegister and isAuth both true still opens SelectRolesAct.
				if (DataInstance.getInstance().isRegister()) {
					startSelectRolesAct();
				} else if (DataInstance.getInstance().isAuth()) {
					startMeAct();
				} else {
					startAuthAct();
				}
			}
		} else if (ID_ROLES_ID == requestCode) {
			if (resultCode == RESULT_OK) {
				if (DataInstance.getInstance().isAuth()) {
					startMeAct();
				} else {
					startAuthAct();
				}
			}
			// Unlike the other chain steps, the roles result is also passed on to super, whatever
			// its result code.
			super.onActivityResult(requestCode, resultCode, data);
		} else if (ID_AUTH_ID == requestCode) {
			// The identity screen leads to the profile screen for any result code, a cancel
			// included.
			startMeAct();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	protected void onActivityLoginOkResult(Object o) {
		if (intents != null) {
			if (!bStartActForResult) {
				super.startActivity(intents);
			} else {
				super.startActivityForResult(intents, code);
			}
			// Replayed once: a later login starts nothing again.
			intents = null;
		}
	}

	/**
	 * A 201 result is treated as a lost session: the saved user is cleared, this screen finishes
	 * and the splash screen opens. Any other result, null included, goes to super.
	 */
	public void onHttpForResult(int id, HttpResultBeanBase result, Object key) {
		if (result != null && result.is201()) {
			hideLoading();
			removeHttpThread(id);
			finish();
			DataInstance.getInstance().saveUser("", "", null);
			Intent intent = new Intent(this, SplashAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else
			super.onHttpForResult(id, result, key);
	}

	protected final boolean startActivityWithLogin(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return startActivityWithLogin(intent);
	}

	/**
	 * Returns true when the user was logged out and the launch was parked behind the login screen,
	 * and false when the intent was started at once.
	 */
	protected final boolean startActivityWithLogin(Intent intents) {
		boolean bLogin = false;
		if (!DataInstance.getInstance().isLogin()) {
			bLogin = true;
			this.bStartActForResult = false;
			this.intents = intents;
			startLoginAct();
		} else
			super.startActivity(intents);
		return bLogin;
	}

	protected final boolean startActivityWithLogin(Intent intents, int code) {
		boolean bLogin = false;
		if (!DataInstance.getInstance().isLogin()) {
			bLogin = true;
			this.bStartActForResult = true;
			this.intents = intents;
			this.code = code;
			startLoginAct();
		} else
			startActivityForResult(intents, code);
		return bLogin;
	}

	protected void startLoginAct() {
		Intent intent = new Intent(this, LoginAct.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, ID_LOGIN);
	}

	/**
	 * o goes in as a Serializable extra, so it must be Serializable or null or the cast throws
	 * ClassCastException. When already logged in, the login-ok hook runs at once with o instead.
	 */
	protected void startLoginAct(Object o) {
		if (!DataInstance.getInstance().isLogin()) {
			Intent intent = new Intent(this, LoginAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("OBJECT", (Serializable) o);
			startActivityForResult(intent, ID_LOGIN);
		} else
			onActivityLoginOkResult(o);
	}

	private final void startMeAct() {
		Intent intent = new Intent(this, MeAct.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private final void startAuthAct() {
		Intent intent = new Intent(this, AuthenticationAct.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, ID_AUTH_ID);
	}

	private final void startSelectRolesAct() {
		Intent intent = new Intent(this, SelectRolesAct.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, ID_ROLES_ID);
	}

	/**
	 * Opens login under ID_LOGIN_USER_ID rather than ID_LOGIN, so its success continues the avatar
	 * chain instead of replaying a parked launch.
	 */
	private final void startMyLoginAct() {
		Intent intent = new Intent(this, LoginAct.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, ID_LOGIN_USER_ID);
	}

	/**
	 * The layout must contain nav_btn_img and nav_back, since both are looked up and given
	 * listeners with no null check.
	 */
	protected final void addNavWithUserInfo(String title) {
		addTextNav(title);
		findViewById(R.id.nav_btn_img).setVisibility(View.VISIBLE);
		findViewById(R.id.nav_btn_img).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (DataInstance.getInstance().isLogin()) {
							if (DataInstance.getInstance().isAuth()) {
								startMeAct();
							} else {
								startAuthAct();
							}
						} else {
							startMyLoginAct();
						}

					}
				});
		findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, so the avatar follows the current user body. With no body, or a
		// path ParamsCheckUtils reports as null, the image is left as it is.
		LoginRun.LoginResultBean lb = DataInstance.getInstance().getUserBody();
		if (lb != null) {
			if (!ParamsCheckUtils.isNull(lb.getAVATAR_PATH())) {
				ImageView imgBtn = (ImageView) findViewById(R.id.nav_btn_img);
				getAsyncBitMap(imgBtn, lb.getAVATAR_PATH(), R.drawable.photo);
			}
		}
	}
}
