/*
 * Translucent screen: it shows act_infobase over a transparent window background and registers
 * itself with ScreenManager through setSingleActivity.
 */
package cn.norlevel.wx110.act;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import cn.norlevel.wx110.act.base.ScreenManager;

import com.norlevel.actbase.MyActBase;

public class InfoBaseAct extends MyActBase {
	private TextView text;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addViewFillInRoot(R.layout.act_infobase);
		Drawable background = getResources().getDrawable(R.drawable.transparency);
		getWindow().setBackgroundDrawable(background);
		ScreenManager.getScreenManagerInstance(this).setSingleActivity(this);
	}

	/**
	 * Changes the window alpha only for values from 0 to 1 inclusive. Below 1 it also dims what
	 * lies behind, and exactly 1 removes the dimming. For example, 0.5 gives half alpha with
	 * dimming, 1.0 clears the dimming, and 1.5 returns with no change.
	 */
	public static void setWindowAlpha(Activity activity,float alpha){
		if(alpha<0.0f||alpha>1.0f) return;
		WindowManager.LayoutParams params=activity.getWindow().getAttributes();
		params.alpha=alpha;
		if(alpha==1.0f){
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}else{
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}		
		activity.getWindow().setAttributes(params);
	}
}
