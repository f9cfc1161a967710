/*
 * A confirm dialog preset with a log-out question; the object passes through unchanged.
 */
package com.norlevel.view;

import android.app.Activity;

public class ExitDialog extends ConfirmDialog {

	public ExitDialog(Activity context,Object o){
		super(context,"您确定注销登陆么?",o);
	}
}
