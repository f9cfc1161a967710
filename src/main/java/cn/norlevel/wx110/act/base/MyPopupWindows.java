/*
 * Bottom menu popup that dims its parent while open. The constructor inflates the menu layout and
 * wires its cancel button and two action buttons to onClick, while show() wraps the same view in a
 * new focusable PopupWindow placed at the screen bottom. A click on either action button goes to
 * the registered listener. Every click, cancel included, restores the parent and dismisses the
 * window, so show() must run before any click.
 */
package cn.norlevel.wx110.act.base;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import cn.norlevel.wx110.act.R;

@SuppressWarnings("deprecation")
public class MyPopupWindows extends PopupWindow implements View.OnClickListener {
	public interface OnPopupWindowsItemListener {
		/**
		 * 回调
		 * 
		 * @param v
		 */
		void onPopupWindowsItem(View v);
	}

	// 上下文对象，用于获取屏幕高度
	private Activity mContext;
	// 父控件
	private View parent;
	// View.inflate()布局，获取上下文，布局id，null
	private View view;
	/**
	 * Created by show(); onClick dismisses this window, not this object itself.
	 */
	private PopupWindow popupWindow;

	private OnPopupWindowsItemListener l = null;

	public MyPopupWindows(Activity context, View parent) {
		this.mContext = context;
		this.parent = parent;
		this.view = View.inflate(context, R.layout.pop_menu, null);
		// 动画
		view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom));
		// 设置popwindow的宽度和高度
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		// 设置背景图片，pop window大小
		this.setBackgroundDrawable(new BitmapDrawable());
		// 设置弹出窗体可点击,点击回调
		this.setFocusable(true);
		// 设置弹出组件可以点击
		this.setTouchable(true);
		// 设置弹出框可以出弹起
		this.setOutsideTouchable(true);
		// 设置弹出窗体的布局视图
		this.setContentView(view);

		// 设置子控件监听器
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(this);
		view.findViewById(R.id.QBtn).setOnClickListener(this);
		view.findViewById(R.id.FBtn).setOnClickListener(this);
	}

	/**
	 * 显示PopupWindows
	 */
	public void show() {
		// Measuring with unspecified specs gives the menu's natural height, which the y offset
		// below needs.
		view.measure(0, 0);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置弹出窗体可点击
		popupWindow.setFocusable(true);
		// 窗体限制在屏幕范围内
		popupWindow.setClippingEnabled(true);
		// 总是避开虚拟键盘的设置方式
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		// This call replaces the mode set just above, so ADJUST_RESIZE is the one in effect.
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 关闭时恢复背景
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1.0f);
			}
		});
		// y is the screen height minus the content height, so the menu sits at the bottom.
		int screenHeight = mContext.getWindowManager().getDefaultDisplay().getHeight();
		// 通过parent显示窗体
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, screenHeight - view.getMeasuredHeight());
		backgroundAlpha(0.6f);
		this.update();
	}

	/**
	 * 设置监听器
	 * 
	 * @param listener
	 */
	public void setOnPopupWindowsItemListener(OnPopupWindowsItemListener listener) {
		this.l = listener;
	}

	@Override
	public void onClick(View v) {
		// Cancel is never forwarded, and without a listener the action buttons only close the
		// menu.
		if (v.getId() != R.id.item_popupwindows_cancel && l != null) {
			l.onPopupWindowsItem(v);
		}
		backgroundAlpha(1.0f);
		popupWindow.dismiss();
	}

	@SuppressWarnings("deprecation")
	public void backgroundAlpha(float bgAlpha) {
		// Only exactly 1 restores; any other value dims to 127 of 255, so 0.6f and 0.2f look the
		// same. View.getForeground exists from API 23, so older devices get no dimming, and parent
		// must already have a foreground drawable.
		if (bgAlpha == 1) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				parent.getForeground().setAlpha(0);
			}
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				parent.getForeground().setAlpha(127);
			}
		}
	}
}
