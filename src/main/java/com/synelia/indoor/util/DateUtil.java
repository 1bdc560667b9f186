package com.synelia.indoor.util;

import android.text.format.DateFormat;

import java.util.Date;

public class DateUtil {

	private static DateFormat df = new DateFormat();

	/**
	 * 格式化日期
	 * 
	 * @param format
	 *            格式
	 * @param date
	 *            日期
	 * @return String 日期字符串
	 */
	public static String format(String format, Date date) {
		return date != null ? df.format(format, date).toString() : "";
	}

	/**
	 * 格式化日期
	 * 
	 * @param date
	 *            日期对象
	 * @return String 日期转换成yyyy-MM-dd kk:mm:ss格式的字符串
	 */
	public static String formatToFull(Date date) {
		return format("yyyy-MM-dd kk:mm:ss", date);
	}

}
