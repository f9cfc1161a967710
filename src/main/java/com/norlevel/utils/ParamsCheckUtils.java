/*
 * Tests whether a value is missing or blank by its toString.
 */
package com.norlevel.utils;

public class ParamsCheckUtils {

	/** null，或去掉首尾空白后为空 **/
	public static boolean isNull(Object o) {
		return o == null || o.toString().trim().length() == 0;
	}
}
