/*
 * Runs the report tab: two buttons lead through the same login, authentication and tip-dialog
 * checks, one ending in CreateReportAct and the other in an emergency dialog that starts
 * CallActiveAct with the current location. The location client started in onCreate sets
 * location_index from the city code of the first usable fix and then shuts down, and the link
 * button proceeds only for code 0510. When login is needed, the matching request code brings the
 * result back to onActivityResult, which re-runs the same try method. Dialogs are built on
 * getParent() rather than on this activity.
 */
package cn.norlevel.wx110.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norlevel.entity.DataInstance;
import cn.norlevel.protocol.LURLInterface;
import cn.norlevel.wx110.act.base.AMapLocationClientUtils;
import cn.norlevel.wx110.act.base.DialogAdminOut;
import cn.norlevel.wx110.act.base.DialogAuthInfo;
import cn.norlevel.wx110.act.base.DialogConnect;
import cn.norlevel.wx110.act.base.DialogEmergencyInfo;
import cn.norlevel.wx110.act.base.DialogTipInfo;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.tab.HttpMyActTabChildBase;
import com.norlevel.utils.ParamsCheckUtils;

public class Tab1HomeAct extends HttpMyActTabChildBase implements
		View.OnClickListener {
	private AMapLocationClientUtils locationClientUtils;
	/**
	 * Stays -1 until a fix with a non-empty city code arrives, then becomes 1 for code "0510" and
	 * 2 for any other code.
	 */
	private int location_index = -1;// -1:定位上无锡 1：上无锡 2：未上无锡
	private final Handler handler = new Handler();
	private TextView tip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavWithUserInfo("我要举报");
		hideBackNav();
		addViewFillInRoot(R.layout.act_tab1);
		findViewById(R.id.btn_report).setOnClickListener(this);
		btn_link = (ImageView) findViewById(R.id.btn_link);
		btn_link.setOnClickListener(this);
		tip=(TextView) findViewById(R.id.tip);
		startAMapLocationClient();
	}

	/**
	 * These request codes decide which try method onActivityResult re-runs after a successful
	 * login.
	 */
	private static int ID_LOGIN_REPORT = 21;
	private static int ID_LOGIN_LINK = 22;

	private ImageView btn_link;

	private void tryStartReportAct() {
		// Checks in order: not logged in goes to LoginAct for a result, logged in but
		// unauthenticated shows the auth dialog, and otherwise a type "1" tip dialog whose confirm
		// starts CreateReportAct.
		if (!DataInstance.getInstance().isLogin()) {
			Intent intent = new Intent(this, LoginAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, ID_LOGIN_REPORT);
		} else if (!DataInstance.getInstance().isAuth()) {
			showDialogAuthInfo(ID_LOGIN_REPORT);
		} else {
			showTipDialog("1", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Tab1HomeAct.this,
							CreateReportAct.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});

		}
	}

	private void tryStartLinkAct() {
		if (!DataInstance.getInstance().isLogin()) {
			Intent intent = new Intent(this, LoginAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, ID_LOGIN_LINK);
		} else if (!DataInstance.getInstance().isAuth()) {
			showDialogAuthInfo(ID_LOGIN_LINK);
		} else {
			// The type "2" tip leads to the emergency dialog rather than straight to an activity.
			showTipDialog("2", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showEmergencyInfoDialog();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// The report button works whatever the location state; the link button waits for a fix and
		// shows the out-of-area dialog when location_index is 2.
		if (v.getId() == R.id.btn_report) {
			tryStartReportAct();
		} else if (v.getId() == R.id.btn_link) {
			if (location_index == -1) {
				showErrorToast("正在定位，请稍等");
			} else {
				if (location_index == 1) {
					tryStartLinkAct();
				} else if (location_index == 2) {// 显示不属于无锡范围
					showDialogAdminOut();
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (ID_LOGIN_LINK == requestCode) {
			// A cancelled login does nothing; RESULT_OK runs the checks again, which may then stop
			// at the auth dialog.
			if (resultCode == Activity.RESULT_OK) {
				tryStartLinkAct();
			}
		} else if (ID_LOGIN_REPORT == requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				tryStartReportAct();
			}
		} else {
			// Every other request code, including results of the authentication screen, goes to
			// the base class.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onHttpResult(int requestId, HttpResultBeanBase result,
			Object attachObject) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null only if startAMapLocationClient never ran.
		if (locationClientUtils != null) {
			locationClientUtils.onDestroy();
		}
	}

	private DialogTipInfo tipInfoDialog;

	/**
	 * 显示认证对话框
	 * 
	 * @param requestCode
	 */
	private void showDialogAuthInfo(final int requestCode) {
		// Each show method returns early while its own dialog is still showing, so repeated taps
		// don't stack dialogs; otherwise a new dialog is created.
		if (authInfoDialog != null && authInfoDialog.isShowing())
			return;
		authInfoDialog = new DialogAuthInfo(getParent(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Tab1HomeAct.this,
								AuthenticationAct.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// The caller's request code is passed on, so the authentication result
						// comes back under ID_LOGIN_REPORT or ID_LOGIN_LINK.
						startActivityForResultWithInTab(intent, requestCode);
					}
				});
		authInfoDialog.show();
	}

	private DialogEmergencyInfo emergencyInfoDialog;
	private DialogConnect connectDialog;
	private DialogAuthInfo authInfoDialog;
	private DialogAdminOut adminOutDialog;
	private AMapLocation currLocation;

	/**
	 * 显示紧急求助中心信息
	 */
	private void showEmergencyInfoDialog() {
		if (emergencyInfoDialog != null && emergencyInfoDialog.isShowing())
			return;
		emergencyInfoDialog = new DialogEmergencyInfo(getParent(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Tab1HomeAct.this,
								CallActiveAct.class);
						// currLocation is set together with location_index, so on the link path it
						// already holds the fix that qualified the city.
						intent.putExtra("address", currLocation.getAddress());
						intent.putExtra("lng", currLocation.getLongitude());
						intent.putExtra("lat", currLocation.getLatitude());
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});
		emergencyInfoDialog.show();
	}

	/**
	 * 显示提示对话框
	 */
	private void showTipDialog(final String type, final View.OnClickListener listener) {
		// The dialog text is fetched by type from LURLInterface.GET_Tip.
		String content = LURLInterface.GET_Tip(type);
		if (tipInfoDialog != null && tipInfoDialog.isShowing())
			return;
		tipInfoDialog = new DialogTipInfo(getParent(), content,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With a null listener, confirming the tip dialog runs nothing more from
						// this class.
						if (listener != null) {
							listener.onClick(v);
						}
					}
				});
		tipInfoDialog.show();
	}

	private void showDialogAdminOut() {
		if (adminOutDialog != null && adminOutDialog.isShowing())
			return;
		adminOutDialog = new DialogAdminOut(getParent());
		adminOutDialog.show();
	}

	/******************** 启动高德定位服务 ********************/
	public void startAMapLocationClient() {
		locationClientUtils = new AMapLocationClientUtils(
				new AMapLocationListener() {
					@Override
					public void onLocationChanged(AMapLocation location) {
						// Null locations and fixes with an empty city code are ignored, and the
						// client keeps running.
						if (location == null)
							return;
						if (location.getErrorCode() == 0) {
							if (!ParamsCheckUtils.isNull(location
									.getCityCode())) {
								currLocation = location;
								if ("0510".equals(location.getCityCode())) {// 无锡
									location_index = 1;
									tip.setVisibility(View.GONE);
								} else {
									location_index = 2;
									tip.setText("您定位所在的地区不属于无锡地区");
								}
								// The client is shut down after the first usable fix, so
								// location_index is set once per screen.
								locationClientUtils.onDestroy();
							}
						} else {
							// On an error the tip shows the error code and location_index keeps
							// its value, so a still -1 index makes the link button keep asking the
							// user to wait.
							tip.setVisibility(View.VISIBLE);
							tip.setText("定位失败,错误码（"+location.getErrorCode()+"）");
						}
					}
				});
		locationClientUtils.startLocation();
	}
	/****************** 启动高德定位服务 end ********************/
}
