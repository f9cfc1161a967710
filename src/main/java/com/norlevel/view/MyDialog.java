package com.norlevel.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

/**
 * A dialog without a title bar; subclasses set their own content.
 */
public class MyDialog extends Dialog {

	public MyDialog(Activity context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
