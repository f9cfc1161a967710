package cn.norlevel.wx110.act.base;

import android.app.Activity;
import android.view.View;

/**
 * The emergency-centre notice shown before a video call; the button starts the call through the
 * listener and closes.
 */
public class DialogEmergencyInfo extends InfoDialog {

	public DialogEmergencyInfo(Activity context, View.OnClickListener l) {
		super(context, "您将与紧急求助中心进行视频连线，请保持镜头对准现场，如实说明情况。", "立即连线", l);
	}
}
