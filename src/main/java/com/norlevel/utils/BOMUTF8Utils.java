/*
 * Strips leading UTF-8 byte-order marks from a string and passes null through.
 */
package com.norlevel.utils;

public class BOMUTF8Utils {

	/**
	 * 清除字符串开始的 UTF8 BOM
	 */
	public static String DelBOMUTF8(String text) {
		String result = text;
		try {
			// Looping removes several stacked marks, not just the first.
			while (result != null && result.startsWith("\ufeff")) {
				result = result.substring(1);
			}
		} catch (Exception e) {
			result = text;
		}

		return result;
	}
}
