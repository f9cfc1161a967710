package cn.norlevel.shadows;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host fix: getParent() answers the real parent an embedded (tab) activity was attached with.
 */
@Implements(Activity.class)
public class ShadowParentActivity extends ShadowActivity {

	@Implementation
	protected Activity getParent() {
		Activity parent = ReflectionHelpers.getField(realActivity, "mParent");
		return parent != null ? parent : super.getParent();
	}
}
