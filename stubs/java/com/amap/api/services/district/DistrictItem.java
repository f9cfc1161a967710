// Stand-in for the AMap search SDK's DistrictItem: a district's boundary.
package com.amap.api.services.district;

public class DistrictItem {
	private final String[] boundary;

	DistrictItem(String[] boundary) {
		this.boundary = boundary;
	}

	/**
	 * One string per ring, "lng,lat;lng,lat;..."; empty when the query did not ask for the boundary.
	 */
	public String[] districtBoundary() {
		return boundary;
	}
}
