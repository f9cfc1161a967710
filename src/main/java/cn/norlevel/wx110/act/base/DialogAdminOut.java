package cn.norlevel.wx110.act.base;

import android.app.Activity;

/**
 * Tells the user that the location is outside the service area; the button closes.
 */
public class DialogAdminOut extends InfoDialog {

	public DialogAdminOut(Activity context) {
		super(context, "您定位所在的地区不在服务范围内，暂不能使用视频连线", "知道了", null);
	}
}
