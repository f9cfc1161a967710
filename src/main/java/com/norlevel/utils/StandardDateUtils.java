/*
 * Turns a past millisecond timestamp into a relative phrase that uses the largest unit whose
 * rounded-up count is above 1, or "刚刚" for under two seconds.
 */
package com.norlevel.utils;

//处理规范时间戳
public class StandardDateUtils {
	
	public static String getStandardDate(long date) {

		StringBuffer sb = new StringBuffer();

		long t = System.currentTimeMillis() - date;
		// Integer division runs before the float step, so for t = 90 min, day = ceil(0.062) = 1
		// and hour = ceil(1.5) = 2, giving "2小时前".
		long day = (long) Math.ceil(t / 24 / 60 / 60 / 1000.0F);
		long hour = (long) Math.ceil(t / 60 / 60 / 1000.0F);
		long min = (long) Math.ceil(t / 60 / 1000.0F);
		long sec = t / 1000;

		//以日期计算
		
		if ((day - 1) > 0) {
			sb.append(day + "天");
		}
		else if ((hour - 1) > 0) {
			//以小时计算
			if (hour >= 24) {
				sb.append("1天");
			}
			else {
				sb.append(hour + "小时");
			}
		}
		else if ((min - 1) > 0) {
			//以分钟计算
			if (min == 60) {
				sb.append("1小时");
			}
			else {
				sb.append(min + "分钟");
			}
		}
		else if ((sec - 1) > 0) {
			//以秒计算
			if (sec == 60) {
				sb.append("1分钟");
			}
			else {
				sb.append(sec + "秒");
			}
		}
		else {
			//刚刚
			sb.append("刚刚");
		}

		if (!sb.toString().equals("刚刚")) {
			sb.append("前");
		}
		
		return sb.toString();
	}
}
