// Stand-in for the AMap search SDK's DistrictSearchQuery: the district code to look up.
package com.amap.api.services.district;

public class DistrictSearchQuery {
	String keywords;
	boolean showBoundary;
	boolean showChild;

	/**
	 * A district code, such as 320213.
	 */
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public void setShowBoundary(boolean showBoundary) {
		this.showBoundary = showBoundary;
	}

	/**
	 * Recorded only: the data file has no child districts.
	 */
	public void setShowChild(boolean showChild) {
		this.showChild = showChild;
	}
}
