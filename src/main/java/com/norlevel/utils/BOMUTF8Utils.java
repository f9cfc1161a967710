package com.norlevel.utils;

public class BOMUTF8Utils {

	/**
	 * 清除字符串开始的 UTF8 BOM
	 */
	public static String DelBOMUTF8(String text) {
		String restlt = text;
		try {
			// Loops, so repeated leading BOMs are all removed; null is returned as is.
			while (restlt != null && restlt.startsWith("\ufeff")) {
				restlt = restlt.substring(1);
			}
		} catch (Exception e) {
			restlt = text;
		}

		return restlt;
	}
}
