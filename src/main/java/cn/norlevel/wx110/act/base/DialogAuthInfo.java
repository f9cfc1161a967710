package cn.norlevel.wx110.act.base;

import android.app.Activity;
import android.view.View;

/**
 * Asks the user to verify their identity; the button hands over to the listener and closes.
 */
public class DialogAuthInfo extends InfoDialog {

	public DialogAuthInfo(Activity context, View.OnClickListener l) {
		super(context, "您还未实名认证，认证后才能使用此功能", "去认证", l);
	}
}
