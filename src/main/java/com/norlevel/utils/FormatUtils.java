/*
 * Formats money with two decimals, dividing cents by 100 first, so 1234 gives "12.34".
 */
package com.norlevel.utils;

import java.text.DecimalFormat;

public class FormatUtils {
	/**分转元*/
	public static String getCentsToFloatStr(float value) {
		return getFloatToStr(value / 100.0F);
	}
	/**金额格式化*/
	public static String getFloatToStr(float value) {
		DecimalFormat   sf   =   new DecimalFormat("0.00");
		return sf.format(value);
	}		
}
