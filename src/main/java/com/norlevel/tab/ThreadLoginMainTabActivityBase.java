/*
 * Tab activity base that makes navigation wait for login. If DataInstance reports no login,
 * startActivityWithLogin stores the target intent and opens LoginAct for ID_LOGIN; otherwise it
 * starts the target at once. A RESULT_OK reply replays the stored intent, either as a plain start
 * or for a result with the saved code. A result whose is201() is true clears the saved user and
 * reopens login. add1Pix and remove1Px add and remove a one-pixel window button.
 */
package com.norlevel.tab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import cn.norlevel.entity.DataInstance;
import cn.norlevel.wx110.act.LoginAct;

import com.norlevel.protocolbase.HttpResultBeanBase;

import java.io.Serializable;

public abstract class ThreadLoginMainTabActivityBase extends ThreadMainTabActivityBase {

	protected static final int ID_LOGIN = 153;


	
	private Button button;
 
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (ID_LOGIN == requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				onActivityLoginOkResult(data);
			}
		}
		// super runs for every request code, so subclasses still receive the login reply.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	protected void onActivityLoginOkResult(Object o){
		if(intents != null){
			if(!bStartActForResult){
				super.startActivity(intents);
			} else{
				super.startActivityForResult(intents,code);
			}
			// Replayed once: a later login starts nothing again.
			intents = null;
		}
	}
	
	@Override
	public void onHttpForResult(int threadId, HttpResultBeanBase result, Object key) {
		// The thread is dropped and the user is saved with empty values before login reopens. Null
		// results and all other results go to the parent handler.
		if(result != null && result.is201()){
			removeHttpThread(threadId);
			DataInstance.getInstance().saveUser("","",null);
			startLoginAct();
		} else{
			super.onHttpForResult(threadId, result,key);
		}
	}
	
	
	/**
	 * Pending navigation to replay after login: the intent, whether it expects a result, and its
	 * request code.
	 */
	private boolean bStartActForResult = false;
	private Intent intents = null;
	private int code;
	/**
	 * CLEAR_TOP closes what lies above an instance of the target already in the task; that
	 * instance starts afresh.
	 */
	protected final boolean startActivityWithLogin(Class<?> cls){
		Intent intent = new Intent(this, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return startActivityWithLogin(intent);
	}
	
	protected final boolean startActivityWithLogin(Intent  intent) {
		// Only the latest call is kept, because a second call before login finishes overwrites
		// intents and the mode. Returns true when login opened instead of the target.
		if(!DataInstance.getInstance().isLogin()) {
			bStartActForResult	=	false;
			intents = intent;
			startLoginAct();
			
			return true;
		}
		super.startActivity(intent);
		return false;
	}
	
	protected final boolean startActivityWithLogin(Intent  intent,int code) {
		if(!DataInstance.getInstance().isLogin()) {
			bStartActForResult	=	true;
			intents = intent;
			this.code=code;
			startLoginAct();
			return true;
		} else{
			startActivityForResult(intent, code);
		}
		
		return false;
	}
	
	protected void startLoginAct(){
		Intent intent = new Intent(ThreadLoginMainTabActivityBase.this, LoginAct.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, ID_LOGIN);
	}
	
	protected void startLoginAct(Object obj){
		if(!DataInstance.getInstance().isLogin()){
			Intent intent = new Intent(ThreadLoginMainTabActivityBase.this, LoginAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// obj must be Serializable or this cast throws. It travels to LoginAct under the key
			// "OBJECT".
			intent.putExtra("OBJECT",(Serializable)obj);
			startActivityForResult(intent, ID_LOGIN);
		} else{
			onActivityLoginOkResult(obj);
		}
		
	}
	
	protected void add1Pix() {
		// Only one button exists at a time; repeat calls do nothing until remove1Px clears it.
		if(button == null){
			button = new Button(getApplicationContext());
			WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			LayoutParams wmParams = new LayoutParams();
			wmParams.type = LayoutParams.TYPE_PHONE;
			wmParams.format = PixelFormat.RGBA_8888;
			// These flags stop the 1x1 view from taking touches or focus.
			wmParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL |LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_FOCUSABLE;
			wmParams.width = 1;
			wmParams.height = 1;
			wm.addView(button, wmParams);
		}
	}
	
	protected void remove1Px() {
		if(button == null)
			return;
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wm.removeView(button);
		button = null;
	}

}
