package cn.norlevel.shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/**
 * Host fix: no fake TabActivity, the framework's own tab host code runs.
 */
@Implements(TabActivity.class)
public class ShadowRealTabActivity extends ShadowRealActivityGroup {
}
