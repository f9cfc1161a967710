// Stand-in for the AllenVersionChecker update library (v2): hands out a DownloadBuilder for the given UIData.
package com.allenliu.versionchecklib.v2;

import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;

public class AllenVersionChecker {
	private static final AllenVersionChecker instance = new AllenVersionChecker();

	public static AllenVersionChecker getInstance() {
		return instance;
	}

	public DownloadBuilder downloadOnly(UIData uiData) {
		return new DownloadBuilder(uiData);
	}
}
