/*
 * A MediaController whose bar never hides. It swallows the Back key and reports it to an optional
 * listener instead of letting it leave the screen.
 */
package com.norlevel.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.MediaController;

/**自定义MediaController*/
public class MyMediaController extends MediaController {
	private OnBackKeyListener listener = null;
	
	public MyMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyMediaController(Context context, boolean useFastForward) {
		super(context, useFastForward);
	}

	public MyMediaController(Context context) {
		super(context);
	}
	//重写隐藏方法，使控制条始终显示
	@Override
	public void hide() {
		// Every hide request, including one from the controller's own timeout, shows the bar
		// again.
		super.show();
	}
	public interface OnBackKeyListener{
		public void onBackKey();
	}

	public void setOnBackKeyListener(OnBackKeyListener listener) {
		// Passing null removes the listener, and Back is then consumed silently.
		this.listener = listener;
	}
	
	//监听点击返回键事件
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();

		// Back is always consumed, even with no listener. The listener fires once a press, on key
		// up.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Checking for ACTION_UP keeps the key-down event of the same press from firing the
			// listener a second time.
			if(listener != null && event.getAction() == KeyEvent.ACTION_UP) listener.onBackKey();
			return true;

		} else {
			// All other keys keep the default controller handling.
			return super.dispatchKeyEvent(event);

		}
	
	}	
}
