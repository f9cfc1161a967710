/*
 * Confirmation dialog, built on ConfirmDialog, asking whether to hang up the video.
 */
package cn.norlevel.wx110.act.base;

import android.app.Activity;

import com.norlevel.view.ConfirmDialog;

public class ExitCallOut extends ConfirmDialog{

	public ExitCallOut(Activity mContext, Object mListener) {
		super(mContext, "您确定挂断视频么?",mListener);
	}

}
