package com.norlevel.tab;

import android.content.Intent;

import com.norlevel.actbase.HttpLoginMyActBase;

/**
 * A screen shown inside a tab group (getParent() is the group). Dialogs are built on getParent().
 */
public abstract class HttpMyActTabChildBase extends HttpLoginMyActBase {

	/**
	 * Starts through the tab group, whose onActivityResult hands the result back to this screen.
	 */
	public void startActivityForResultWithInTab(Intent intent, int requestCode) {
		getParent().startActivityForResult(intent, requestCode);
	}

	/** 返回键，返回 true 表示已处理 **/
	protected boolean onKeyBack() {
		return false;
	}
}
