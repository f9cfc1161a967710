/*
 * Holds the broadcast action strings the screens share, from error and exit messages to tab
 * changes, photo selection and WX messages. Each constant carries FilterAction with isSupport set
 * to true.
 */
package com.norlevel.actbase;

import com.norlevel.utils.StaticReflectUtils;

public interface IBroadcastAction {
	/** 错误消息 ***/
	@StaticReflectUtils.FilterAction(isSupport = true)
	public final static String ACTION_ERROR_MSG = "com.norlevel.sls.error.msg";
	@StaticReflectUtils.FilterAction(isSupport = true)
	public final static String ACTION_EXIT = "com.norlevel.sls.exit";
	@StaticReflectUtils.FilterAction(isSupport = true)
	public final static String ACTION_EXIT_CALL = "com.norlevel.sls.change.call";
	/**
	 * Despite their EXIT names, these two carry change.call and change.exit.room strings, so match
	 * on the constant, not on a guessed string.
	 */
	@StaticReflectUtils.FilterAction(isSupport = true)
	public final static String ACTION_EXIT_ROOM = "com.norlevel.sls.change.exit.room";
	@StaticReflectUtils.FilterAction(isSupport = true)
	public final static String ACTION_DEL_VIDEO = "com.norlevel.sls.delete.video";
	@StaticReflectUtils.FilterAction(isSupport = true)
	public final static String ACTION_CHANGE_TAB_INDEX = "com.norlevel.sls.change.index";
	@StaticReflectUtils.FilterAction(isSupport = true)
	public final static String ACTION_SEL_PHOTOS = "com.norlevel.sls.select.photos";

	@StaticReflectUtils.FilterAction(isSupport = true)
	public final static String ACTION_WX_MSG = "com.norlevel.sls.wx.msg";

	
}
