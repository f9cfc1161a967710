package com.norlevel.tab;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;

/**
 * A tab's group: starts its first child screen inside itself and shows that child's window.
 * Results of requests a child starts through the group come back to that child.
 */
public abstract class MyActTabGroupBaseAbs extends ActivityGroup {

	protected abstract Class<?> getFirstChildTabActCls();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Class<?> cls = getFirstChildTabActCls();
		Intent intent = new Intent(this, cls);
		setContentView(getLocalActivityManager().startActivity(cls.getName(), intent).getDecorView());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (getLocalActivityManager().getCurrentActivity() instanceof HttpMyActTabChildBase)
			((HttpMyActTabChildBase) getLocalActivityManager().getCurrentActivity()).onActivityResult(requestCode,
					resultCode, data);
	}
}
