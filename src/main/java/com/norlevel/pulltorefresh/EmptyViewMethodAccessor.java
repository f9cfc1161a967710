package com.norlevel.pulltorefresh;

import android.view.View;

/**
 * Interface that allows classes to set the Empty View
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Calls <code>ListView.setEmptyView(emptyView)</code>
	 * 
	 * @param emptyView - Empty View to be used
	 */
	public void setEmptyView(View emptyView);

	/**
	 * Calls <code>PullToRefreshBase.setEmptyView(emptyView)</code>
	 * 
	 * @param emptyView - Empty View to be used
	 */
	public void setEmptyViewInternal(View emptyView);

}
