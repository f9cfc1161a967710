// Stand-in for the AllenVersionChecker update library (v2): called when a forced update is closed without downloading.
package com.allenliu.versionchecklib.v2.callback;

public interface ForceUpdateListener {
	void onShouldForceUpdate();
}
