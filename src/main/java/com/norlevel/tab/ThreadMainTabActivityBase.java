/*
 * A tab host activity that handles broadcasts and background requests: onCreate passes the
 * receiver to MyActBase.registerActions, and onDestroy unregisters it and calls
 * clearAndStopHttpThread. Requests go through an HttpThreadListUtils. Each result arrives in
 * onHttpForResult, which removes that request's thread from the list before handing the result to
 * the subclass's onHttpResult. requestPermissions asks for the dangerous permissions in the
 * manifest that are not yet granted. If isRequestAgain(true) was called, it asks again after a
 * denial that still allows a rationale.
 */
package com.norlevel.tab;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Bundle;

import com.norlevel.actbase.HttpThreadListUtils;
import com.norlevel.actbase.IBroadcastAction;
import com.norlevel.actbase.MyActBase;
import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.protocolbase.HttpThread;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab host screen with the HTTP and broadcast plumbing of HttpMyActBase, and the request for the
 * manifest's dangerous permissions.
 */
public abstract class ThreadMainTabActivityBase extends TabActivity implements HttpThread.IThreadResultListener {

	/**
	 * The request code by which onRequestPermissionsResult recognises this class's own permission
	 * request.
	 */
	private static final int ID_PERMISSIONS = 0x200;

	private final HttpThreadListUtils httpThreadListUtils = new HttpThreadListUtils(this);
	/**
	 * False by default, so a denial is not followed by a second request until isRequestAgain(true)
	 * is called.
	 */
	private boolean bRequestAgain = false;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onBroadcastReceiverListener(context, intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyActBase.registerActions(this, receiver);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		httpThreadListUtils.clearAndStopHttpThread();
		super.onDestroy();
	}

	/** 广播回调，ACTION_EXIT 关闭本页 **/
	protected void onBroadcastReceiverListener(Context context, Intent intent) {
		if (IBroadcastAction.ACTION_EXIT.equals(intent.getAction()))
			finish();
	}

	public HttpThread quickHttpRequest(int id, HttpThread.IHttpRunnable runnable) {
		// Shorthand with a null key and false for the last flag.
		return quickHttpRequest(id, runnable, null, false);
	}

	public HttpThread quickHttpRequest(int id, HttpThread.IHttpRunnable runnable, Object key, boolean bRuning) {
		return httpThreadListUtils.quickHttpRequest(id, runnable, key, bRuning);
	}

	@Override
	public void onHttpForResult(int id, HttpResultBeanBase result, Object key) {
		// The list no longer holds this id by the time the subclass sees the result.
		removeHttpThread(id);
		onHttpResult(id, result, key);
	}

	protected abstract void onHttpResult(int id, HttpResultBeanBase result, Object key);

	protected void removeHttpThread(int id) {
		httpThreadListUtils.removeHttpThread(id);
	}

	/** true：被拒绝的权限（未选不再询问）再次申请 **/
	protected void isRequestAgain(boolean bRequestAgain) {
		this.bRequestAgain = bRequestAgain;
	}

	/** 申请清单中尚未授予的危险权限 **/
	protected void requestPermissions() {
		// Runtime permissions exist from API 23; below that, grants happen at install and nothing
		// is requested.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return;
		PackageManager pm = getPackageManager();
		List<String> list = new ArrayList<String>();
		String[] requested;
		try {
			requested = pm.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		for (String p : requested) {
			try {
				PermissionInfo info = pm.getPermissionInfo(p, 0);
				// Masking with PROTECTION_MASK_BASE drops the flag bits, so a dangerous permission
				// carrying extra flags still compares equal to PROTECTION_DANGEROUS.
				if ((info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS
						&& checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED)
					list.add(p);
			} catch (PackageManager.NameNotFoundException e) {
				// Not a permission this system defines.
			}
		}
		// This calls the Activity's two-argument requestPermissions, not this no-argument method.
		if (!list.isEmpty())
			requestPermissions(list.toArray(new String[list.size()]), ID_PERMISSIONS);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != ID_PERMISSIONS || !bRequestAgain)
			return;
		for (int i = 0; i < permissions.length; i++) {
			// shouldShowRequestPermissionRationale is false once the user has chosen not to be
			// asked again, so only plainly denied permissions trigger a new request. That request
			// covers every dangerous permission still missing, and it repeats after each such
			// denial.
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED
					&& shouldShowRequestPermissionRationale(permissions[i])) {
				requestPermissions();
				// One re-request per result is enough, so the loop stops at the first match.
				return;
			}
		}
	}
}
