package cn.norlevel.wx110.act.base;

import android.app.Activity;

import com.norlevel.view.MyDialog;

/**
 * Connecting dialog; Tab1HomeAct only declares a field of this type.
 */
public class DialogConnect extends MyDialog {

	public DialogConnect(Activity context) {
		super(context);
	}
}
