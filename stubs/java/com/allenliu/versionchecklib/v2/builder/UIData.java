// Stand-in for the AllenVersionChecker update library (v2): the update dialog's title, content and download URL.
package com.allenliu.versionchecklib.v2.builder;

public class UIData {
	String title;
	String content;
	String downloadUrl;

	public static UIData create() {
		return new UIData();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
