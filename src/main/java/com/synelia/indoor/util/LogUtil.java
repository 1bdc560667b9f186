package com.synelia.indoor.util;

import android.util.Log;

import com.synelia.indoor.BuildConfig;

/**
 * 日志工具类,以类名为TAG写入android.util.Log
 * 
 */
public class LogUtil {

	private String tag;

	/**
	 * 构造日志类
	 * 
	 * @param clazz
	 *            记录日志的类
	 */
	public LogUtil(Class<?> clazz) {
		this.tag = clazz.getSimpleName();
	}

	/**
	 * 调试日志,仅在DEBUG版本中输出
	 * 
	 * @param message
	 *            日志内容
	 */
	public void d(String message) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, message);
		}
	}

	/**
	 * 错误日志
	 * 
	 * @param message
	 *            日志内容
	 * @param e
	 *            异常对象
	 */
	public void e(String message, Exception e) {
		Log.e(tag, message, e);
	}

}
