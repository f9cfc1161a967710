// Stand-in for the AMap search SDK's AMapException: the result code of a search, 1000 for success.
package com.amap.api.services.core;

public class AMapException extends Exception {
	private final int errorCode;

	public AMapException(int errorCode) {
		super("AMap search code " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
