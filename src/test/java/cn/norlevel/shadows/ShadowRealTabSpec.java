package cn.norlevel.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Host fix: no fake TabHost.TabSpec, the framework's own tab spec runs.
 */
@Implements(TabHost.TabSpec.class)
public class ShadowRealTabSpec {
}
