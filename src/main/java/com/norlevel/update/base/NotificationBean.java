/*
 * Builds a notification that is dismissed when tapped and shows the remote_view layout as its
 * content. Tapping opens MainTabAct, and single-top reuses that activity if it is already on top.
 */
package com.norlevel.update.base;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import cn.norlevel.wx110.act.MainTabAct;
import cn.norlevel.wx110.act.R;

@SuppressWarnings("deprecation")
public class NotificationBean extends Notification {
	private Context mContext = null;

	public NotificationBean(Context context, int iconID, CharSequence tickerText, long when) {
		super(iconID, tickerText, when);
		mContext = context;

		// Plain assignment replaces any flags that were set before, so auto-cancel is the only
		// flag.
		this.flags = Notification.FLAG_AUTO_CANCEL;

		this.contentView = new RemoteViews(mContext.getPackageName(), R.layout.remote_view);

		// Request code 0 with FLAG_UPDATE_CURRENT makes every instance share one PendingIntent,
		// and each new instance overwrites its extras.
		Intent notificationIntent = new Intent(context, MainTabAct.class);
		//FLAG_ACTIVITY_SINGLE_TOP 目标Activity已在栈顶时不再重复创建
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		//设置启动软件的Intent
		this.contentIntent = PendingIntent
				.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);		
	}
}
