package com.norlevel.actbase;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.norlevel.wx110.act.R;

import com.norlevel.utils.ParamsCheckUtils;
import com.norlevel.utils.StaticReflectUtils;

/**
 * Screen base without an action bar: a nav bar (nav_back, title, nav_btn_img) above the content,
 * with loading, empty and network-off views over the content, toasts, and one receiver for the
 * IBroadcastAction actions.
 */
public class MyActBase extends Activity {

	private ViewGroup navLayout;
	private ViewGroup contentLayout;
	private View netErrorView;
	private View loadingView;
	private View emptyView;

	/** 返回：关闭当前页 **/
	protected final OnClickListener onBackListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onBroadcastReceiverListener(context, intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreate(savedInstanceState, true);
	}

	/**
	 * bNav false starts with the nav bar hidden; any addTextNav shows it.
	 */
	protected void onCreate(Bundle savedInstanceState, boolean bNav) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.base_root);
		navLayout = (ViewGroup) findViewById(R.id.base_nav);
		contentLayout = (ViewGroup) findViewById(R.id.base_content);
		netErrorView = findViewById(R.id.base_net_error);
		loadingView = findViewById(R.id.base_loading);
		findViewById(R.id.nav_back).setOnClickListener(onBackListener);
		netErrorView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onRefresh();
			}
		});
		if (!bNav)
			navLayout.setVisibility(View.GONE);
		registerActions(this, receiver);
	}

	/** Registers r for every supported IBroadcastAction; not exported: only this app's own broadcasts reach it. **/
	public static void registerActions(Context context, BroadcastReceiver r) {
		IntentFilter filter = StaticReflectUtils.getFilterActions(IBroadcastAction.class);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			context.registerReceiver(r, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			context.registerReceiver(r, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/** 广播回调，ACTION_EXIT 关闭本页 **/
	protected void onBroadcastReceiverListener(Context context, Intent intent) {
		if (IBroadcastAction.ACTION_EXIT.equals(intent.getAction()))
			finish();
	}

	/** 通知所有页面退出 **/
	protected void exit() {
		sendBroadcast(new Intent(IBroadcastAction.ACTION_EXIT));
	}

	/** 刷新，网络未连接时点击提示也会调用 **/
	protected void onRefresh() {
	}

	/** 内容布局填满标题栏下方 **/
	public void addViewFillInRoot(int layout) {
		contentLayout.addView(getLayoutInflater().inflate(layout, contentLayout, false), 0);
	}

	/** 用指定布局替换标题栏，布局中需有 nav_back、title、nav_btn_img **/
	public void addTitleView(int layout) {
		navLayout.removeAllViews();
		getLayoutInflater().inflate(layout, navLayout);
		navLayout.setVisibility(View.VISIBLE);
		findViewById(R.id.nav_back).setOnClickListener(onBackListener);
	}

	public void addTextNav(String title) {
		navLayout.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title)).setText(title);
	}

	/** 标题与右侧图片按钮 **/
	public void addTextNav(OnClickListener right, String title, int rightDrawable) {
		addTextNav(null, right, title, null, rightDrawable);
	}

	/**
	 * back null keeps the closing back button; the right button shows rightText when it is not
	 * empty and rightDrawable unless it is -1.
	 */
	public void addTextNav(OnClickListener back, OnClickListener right, String title, String rightText,
			int rightDrawable) {
		addTextNav(title);
		if (back != null)
			findViewById(R.id.nav_back).setOnClickListener(back);
		if (rightDrawable != -1) {
			ImageView img = (ImageView) findViewById(R.id.nav_btn_img);
			img.setImageResource(rightDrawable);
			img.setVisibility(View.VISIBLE);
			img.setOnClickListener(right);
		}
		if (!ParamsCheckUtils.isNull(rightText)) {
			TextView txt = (TextView) findViewById(R.id.base_nav_txt);
			txt.setText(rightText);
			txt.setVisibility(View.VISIBLE);
			txt.setOnClickListener(right);
		}
	}

	public void hideBackNav() {
		findViewById(R.id.nav_back).setVisibility(View.GONE);
	}

	/**
	 * Shows layout as the empty view in the content area (replacing an earlier one) and returns
	 * it for AdapterView.setEmptyView.
	 */
	public View getLayoutInflater(int layout) {
		removeEmptyView();
		emptyView = getLayoutInflater().inflate(layout, contentLayout, false);
		contentLayout.addView(emptyView, contentLayout.indexOfChild(netErrorView));
		return emptyView;
	}

	public void removeEmptyView() {
		if (emptyView != null) {
			contentLayout.removeView(emptyView);
			emptyView = null;
		}
	}

	/** 网络未连接：显示提示，点击重新 onRefresh **/
	public void setNetNotOpen() {
		netErrorView.setVisibility(View.VISIBLE);
	}

	public void setSuccessed() {
		netErrorView.setVisibility(View.GONE);
	}

	public void showLoading() {
		hideLoading(false);
	}

	public void hideLoading() {
		hideLoading(true);
	}

	/** bHide false shows the loading view again **/
	public void hideLoading(boolean bHide) {
		loadingView.setVisibility(bHide ? View.GONE : View.VISIBLE);
	}

	public void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	public void showErrorToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	public void showSuccessToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	public void showWarningToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}
}
