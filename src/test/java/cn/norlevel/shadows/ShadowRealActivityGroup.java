package cn.norlevel.shadows;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/**
 * Host fix: no fake ActivityGroup, the framework's own LocalActivityManager code runs.
 */
@Implements(ActivityGroup.class)
public class ShadowRealActivityGroup extends ShadowParentActivity {
}
