/*
 * Converts text to lowercase, toneless pinyin with pinyin4j, one char at a time.
 */
package com.norlevel.sortlistview;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class HanyuToPinyinUtils {

	/**
	 * 汉字转拼音（小写、无声调），其他字符原样保留，如 "李a" 得 "lia"
	 */
	public static String HanyuToPinyin(String text) {
		// The output format is built anew on each call.
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as the letter v.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] py = null;
			try {
				// Chars without a reading give null, and a failed format leaves py null; both are
				// appended unchanged.
				py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
			}
			// A char with several readings uses only the first.
			if (py != null && py.length > 0)
				sb.append(py[0]);
			else
				sb.append(c);
		}
		return sb.toString();
	}
}
