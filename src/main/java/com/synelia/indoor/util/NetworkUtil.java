/*
 * Reads the active network from ConnectivityManager to report whether it is connected and which
 * type it is, and turns a type number into a display name.
 */
package com.synelia.indoor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Android网络工具类,包括网络连接方式等
 * 
 */
public class NetworkUtil {

	public static int NO_CONNECT = -1;

	private static LogUtil LOG = new LogUtil(NetworkUtil.class);

	/**
	 * 获取环境中网络的标示码
	 * 
	 * @param ctx
	 *            环境上下文
	 * @return int 当前网络标示码 -1没有网络
	 */
	public static int getNetworkType(Context ctx) {
		ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
		// Returns a ConnectivityManager TYPE_ constant, e.g. TYPE_WIFI, or NO_CONNECT (-1) when
		// there is no active network or it is not connected.
		return activeInfo != null && activeInfo.isConnected() ? activeInfo.getType() : NO_CONNECT;
	}

	/**
	 * 判断网络是否可用
	 * 
	 * @param ctx
	 *            环境上下文
	 * @return boolean 网络可用标识
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
		return activeInfo != null && activeInfo.isConnected();
	}

	/**
	 * 根据网络标示码返回网络名称
	 * 
	 * @param networkType
	 *            网络标示码
	 * @return String 网络名称
	 */
	public static String getNetworkTypeName(int networkType) {
		String name = "unknown";
		// Types not listed here, including NO_CONNECT, keep the name unknown.
		switch (networkType) {
		case ConnectivityManager.TYPE_MOBILE:
			name = "2G/3G";
			break;
		case ConnectivityManager.TYPE_WIFI:
			name = "WiFi";
			break;
		case ConnectivityManager.TYPE_ETHERNET:
			name = "Ethernet";
			break;
		case ConnectivityManager.TYPE_WIMAX:
			name = "WiMAX";
			break;
		}
		return name;
	}

}
