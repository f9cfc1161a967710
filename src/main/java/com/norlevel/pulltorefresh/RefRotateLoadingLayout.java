/*
 * Rotating loading layout that shows the refreshing label in both the pull and release states and
 * blanks the last-updated label. Its text therefore does not change while the user drags.
 */
package com.norlevel.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;

import cn.norlevel.wx110.act.R;

public class RefRotateLoadingLayout extends RotateLoadingLayout {


    public RefRotateLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
    	super(context, mode, scrollDirection, attrs);
    	String refreshingLabel = getResources().getString(R.string.pull_to_refresh_refreshing_label);
		 
    	setPullLabel(refreshingLabel);
    	setReleaseLabel(refreshingLabel);
    	setLastUpdatedLabel("");
    }

   
}
