package cn.norlevel.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host fix: no fake TabHost, the framework's own TabHost runs (tabs start their activities).
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
}
