/*
 * Central settings for the app: static constants for server addresses, preference keys and
 * timeouts, plus an instance that reads and writes a private SharedPreferences file named CONFIGS
 * through its Context. getUUID creates and saves a per-install identifier, and addCustomerSnToUrl
 * appends it as customer_sn to every server request made here. The update methods fetch JSON
 * through HttpUtil, which blocks until the request finishes, then download the linked image to
 * external storage. They store the JSON under a preference key only after the image is saved. A
 * device code is stored with its timestamp and counts as current for DEVICE_TIME_INTERVAL seconds.
 */
package com.synelia.indoor.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigUtil {
	// 服务器测试功能
	public static boolean IS_DEBUG = false;
	// 服务器测试用设备代码
	public static String DEBUG_DEVICE_CODE = "1234";

	// 服务器URL
	public static String SERVER_URL = "http://server.vendor.example";

	// 默认景点ID
	public static int DEFAULT_SCENIC_ID = 1;

	// Home页广告位ID
	public static int HOME_AD_PLACE_ID = 1;

	// 应用数据KEY
	public static String KEY_OF_DEVICE_CODE = "KeyOfDeviceCode";
	/**
	 * Holds the System.currentTimeMillis() value recorded with the device code;
	 * getCurrentDeviceCode and setCurrentDeviceCode compare it against the 30-second window.
	 */
	public static String KEY_OF_DEVICE_TIME = "KeyOfDeviceTime";
	public static String KEY_OF_AD_DATA = "KeyOfAdData";
	/**
	 * Holds the local file path returned by HttpUtil.saveFileFromUrl, not the server URL of the
	 * picture.
	 */
	public static String KEY_OF_AD_PICTURE = "KeyOfAdPicture";
	/**
	 * Used only as a prefix: each scenic is stored under this key plus "_" and its id, e.g.
	 * KeyOfScenicData_7.
	 */
	public static String KEY_OF_SCENIC_DATA = "KeyOfScenicData";
	
	// 设备连接状态判断时间差（30秒）
	public static int DEVICE_TIME_INTERVAL = 30;
	// HTTPTIMEOUT
	public static int HTTP_DEFAULT_TIMEOUT = 10000;

	// 检查新版本地址
	public static String URL_OF_CHECK_VRESION = "http://server.vendor.example/version/";
	// 手动下载最新版APK地址
	public static String URL_OF_INSTALL_APK = "http://updates.vendor.example/download/indoor.apk";
	public static String FILE_OF_INSTALL_APK = "Indoor.apk";

	// 保存文件目录
	public static String PATH_OF_APP = "/Indoor";
	// KEY
	public static String KEY_HTTP_TIMEOUT = "http_timeout";
	/**
	 * Preference key under which getUUID saves the identifier once it has been created.
	 */
	public static String KEY_UUID = "uuid";
	public static String KEY_IS_INITIALIZED = "is_initialized";

	// Notification ID
	public static int ID_NOTIFI_CHECK_FAILURE = 1;
	public static int ID_NOTIFI_NETWORK_FAILURE = 2;
	public static int ID_NOTIFI_NEW_VERSION = 3;
	public static int MAX_NETWORK_FAIURE_TIME = 15;
	public static String DEFAULT_ACCEPT_LANGUAGE = "zh-CN, en-US";
	public static String DEFAULT_CONNECTION = "close";

	private static LogUtil LOG = new LogUtil(ConfigUtil.class);

	/**
	 * Every preference read and write, and the telephony and package lookups, go through this
	 * context.
	 */
	private Context theContext;

	/**
	 * 构造配置类
	 * 
	 * @param context
	 *            环境上下文
	 */
	public ConfigUtil(Context context) {
		this.theContext = context;
	}

	/**
	 * 设置配置文件Spref值
	 * 
	 * @param key
	 *            KEY
	 * @param val
	 *            VALUE
	 */
	public void setString(String key, String val) {
		// commit() writes synchronously before returning, so a following getString on any
		// ConfigUtil instance sees the value.
		theContext.getSharedPreferences("CONFIGS", Context.MODE_PRIVATE).edit().putString(key, val).commit();
	}

	/**
	 * 获取配置文件Spref值
	 * 
	 * @param key
	 *            KEY
	 * @return VALUE
	 */
	public String getString(String key) {
		// Returns "" for a missing key; the methods of this class treat "" as not stored.
		return theContext.getSharedPreferences("CONFIGS", Context.MODE_PRIVATE).getString(key, "");
	}

	/**
	 * 设置配置文件Spref值
	 * 
	 * @param key
	 *            KEY
	 * @param val
	 *            VALUE
	 */
	public void setInt(String key, int val) {
		theContext.getSharedPreferences("CONFIGS", Context.MODE_PRIVATE).edit().putInt(key, val).commit();
	}

	/**
	 * 获取配置文件Spref值
	 * 
	 * @param key
	 *            KEY
	 * @return VALUE
	 */
	public int getInt(String key) {
		// A missing key reads as 0.
		return theContext.getSharedPreferences("CONFIGS", Context.MODE_PRIVATE).getInt(key, 0);
	}

	/**
	 * 设置配置文件Spref值
	 * 
	 * @param key
	 *            KEY
	 * @param val
	 *            VALUE
	 */
	public void setLong(String key, long val) {
		theContext.getSharedPreferences("CONFIGS", Context.MODE_PRIVATE).edit().putLong(key, val).commit();
	}

	/**
	 * 获取配置文件Spref值
	 * 
	 * @param key
	 *            KEY
	 * @return VALUE
	 */
	public long getLong(String key) {
		// A missing key reads as 0, which getCurrentDeviceCode and setCurrentDeviceCode treat as
		// long expired.
		return theContext.getSharedPreferences("CONFIGS", Context.MODE_PRIVATE).getLong(key, 0);
	}

	/**
	 * 设置配置文件Spref值
	 * 
	 * @param key
	 *            KEY
	 * @param val
	 *            VALUE
	 */
	public void setBoolean(String key, boolean val) {
		theContext.getSharedPreferences("CONFIGS", Context.MODE_PRIVATE).edit().putBoolean(key, val).commit();
	}

	/**
	 * 获取配置文件Spref值
	 * 
	 * @param key
	 *            KEY
	 * @return VALUE
	 */
	public boolean getBoolean(String key) {
		// A missing key reads as false.
		return theContext.getSharedPreferences("CONFIGS", Context.MODE_PRIVATE).getBoolean(key, false);
	}

	/**
	 * 获取本手机的UUID
	 * 
	 * @return UUID
	 */
	public String getUUID() {
		String uuid = getString(KEY_UUID);
		// Runs only on the first call; later calls return the stored value, so the identifier
		// stays fixed for this install unless the preferences are cleared.
		if ("".equals(uuid)) {
			TelephonyManager tManager = (TelephonyManager) theContext.getSystemService(Context.TELEPHONY_SERVICE);
			uuid = tManager.getDeviceId();
			// Falls back to a random UUID when the telephony service yields no device ID.
			if (uuid == null || "".equals(uuid)) {
				uuid = UUID.randomUUID().toString();
			}
			setString(KEY_UUID, uuid);
		}
		return uuid;
	}

	/**
	 * 获取本地软件版本
	 * 
	 * @return 版本号
	 */
	public String getLocalVersion() {
		String versionName = "0.0.0";
		try {
			// If the package lookup throws, the result stays "0.0.0", and checkNewVersion then
			// compares against 0.0.0.
			versionName = theContext.getPackageManager().getPackageInfo(theContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
			LOG.e("get versionName error:", e);
		}
		return versionName;
	}

	/**
	 * 获取本地景点存放文件路径
	 * 
	 * @param scenic_id
	 *            景点ID
	 * @return 本地景点文件路径
	 */
	public static String getLocalScenicFilePath(int scenic_id) {
		// Builds the same path that updateScenicFromServer passes to saveFileFromUrl, e.g. id 3
		// gives <external storage>/Indoor/scenic_3.jpg.
		String filePath = Environment.getExternalStorageDirectory() + ConfigUtil.PATH_OF_APP + "/scenic_" + scenic_id
				+ ".jpg";
		LOG.d("getLocalScenicFilePath:" + filePath);
		return filePath;
	}

	/**
	 * 获取当前设备的连接识别码
	 * 
	 * @return 设备号
	 */
	public String getCurrentDeviceCode() {
		String code = getString(KEY_OF_DEVICE_CODE);
		long time = getLong(KEY_OF_DEVICE_TIME);
		long now = System.currentTimeMillis();
		// The code counts as expired once more than 30000 ms have passed since the stored time:
		// saved at t, a call at t+30001 returns null. A code that was never stored has time 0, so
		// the call also returns null.
		if (now - DEVICE_TIME_INTERVAL * 1000 > time) {
			code = null;
		}
		return code;
	}

	/**
	 * 保存设备的唯一识别ID
	 * 
	 * @param code
	 *            设备识别码
	 * @return true:已修改成功,false:没有修改
	 */
	public boolean setCurrentDeviceCode(String code) {
		boolean isSet = false;
		String oldCode = getString(KEY_OF_DEVICE_CODE);
		long time = getLong(KEY_OF_DEVICE_TIME);
		long now = System.currentTimeMillis();
		// A new code is accepted only when none is stored or the stored one is older than 30 s.
		// Within the window any code, even the same one, is rejected and the timestamp is not
		// refreshed, so the window counts from the first acceptance.
		if (oldCode == null || "".equals(oldCode) || now - DEVICE_TIME_INTERVAL * 1000 > time) {
			setString(KEY_OF_DEVICE_CODE, code);
			setLong(KEY_OF_DEVICE_TIME, now);
			isSet = true;
		}
		return isSet;
	}

	/**
	 * 从服务器获取景点数据并保存
	 */
	public void updateScenicFromServer() {
		// 更新所有景点信息
		String url = ConfigUtil.SERVER_URL + "/app/all_scenics";
		// Any HTTP failure returns "", which makes the JSONArray constructor below throw, so the
		// catch skips the whole update.
		String scenicsStr = HttpUtil.getContentFromUrl(addCustomerSnToUrl(url));

		try {
			JSONArray jsonArray = new JSONArray(scenicsStr);
			// An exception on one entry, e.g. a missing updated_at field, ends the loop, so the
			// later scenics wait for the next call.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject scenic = (JSONObject) jsonArray.get(i);
				String scenicKey = ConfigUtil.KEY_OF_SCENIC_DATA + "_" + scenic.getString("id");
				String oldScenicStr = getString(scenicKey);
				JSONObject oldScenic = null;
				if (!"".equals(oldScenicStr)) {
					oldScenic = new JSONObject(oldScenicStr);
				}
				// Downloads only when nothing is stored for this id or its updated_at string
				// differs from the stored one.
				if (oldScenic == null || !oldScenic.getString("updated_at").equals(scenic.getString("updated_at"))) {
					// 文件不存在或者已经过期
					// 获取景点广告的图片
					String imageUrl = ConfigUtil.SERVER_URL + "/" + scenic.getString("picture");
					LOG.d("download scenic image:" + imageUrl);
					// 图片下载成功后才保存景点数据,失败时下次再取
					if (!"".equals(HttpUtil.saveFileFromUrl(imageUrl, ConfigUtil.PATH_OF_APP,
							"/scenic_" + scenic.getString("id") + ".jpg"))) {
						setString(scenicKey, scenic.toString());
					}
				}
			}
		} catch (Exception e) {
			// Every exception is caught here, so a failure is only logged and the caller gets no
			// result to check.
			LOG.e("updateScenicFromServer error", e);
		}
	}

	/**
	 * 从服务器获取广告数据并保存
	 */
	public void updateAdFromServer() {
		// 更新景点首页广告信息
		String url = ConfigUtil.SERVER_URL + "/app/ad/" + ConfigUtil.HOME_AD_PLACE_ID;
		try {
			// 广告存放在数组中,应该是只有一条
			String adStr = HttpUtil.getContentFromUrl(addCustomerSnToUrl(url));
			LOG.d("adStr:" + adStr);
			// An empty response from a failed request makes this throw JSONException, which is
			// caught below and leaves the stored ad unchanged.
			JSONArray adArray = new JSONArray(adStr);
			if (adArray.length() > 0) {
				// 找到广告
				JSONObject ad = adArray.getJSONObject(0);
				String oldAdStr = getString(ConfigUtil.KEY_OF_AD_DATA);
				JSONObject oldAd = null;
				if (!"".equals(oldAdStr)) {
					oldAd = new JSONObject(oldAdStr);
				}
				// Refreshes when nothing is stored, when the ad id has changed, or when the same
				// ad has a different updated_at.
				if (oldAd == null || ad.getInt("id") != oldAd.getInt("id")
						|| !ad.getString("updated_at").equals(oldAd.getString("updated_at"))) {
					// 文件不存在或者已经过期
					// 获取广告的图片
					String imageUrl = ConfigUtil.SERVER_URL + "/" + ad.getString("picture");
					// An empty fileName makes saveFileFromUrl name the file after the last URL
					// segment, e.g. a picture at uploads/ad1.png is saved as /Indoor/ad1.png.
					String imagePath = HttpUtil.saveFileFromUrl(imageUrl, ConfigUtil.PATH_OF_APP, "");
					if (!imagePath.equals("")) {
						// 图片下载成功后才保存新广告数据,失败时下次再取
						setString(ConfigUtil.KEY_OF_AD_DATA, ad.toString());
						setString(ConfigUtil.KEY_OF_AD_PICTURE, imagePath);
					}
				}
			}
		} catch (JSONException e) {
			LOG.e("updateAdFromServer error", e);
		}
	}

	/**
	 * 根据关键词从服务器查询商品列表
	 * 
	 * @param word
	 *            关键词
	 * @return 商品列表
	 */
	public ArrayList searchProduct(String word) {
		ArrayList results = new ArrayList();
		// 关键词作为路径的一段,需先编码
		String url = ConfigUtil.SERVER_URL + "/app/search_product/" + Uri.encode(word);
		String resultStr = HttpUtil.getContentFromUrl(addCustomerSnToUrl(url));
		LOG.d("searchProduct url:" + url + ",result:" + resultStr);
		try {
			// Elements are added as parsed (JSONObject, String and so on) without conversion; a
			// failed request or a reply that is not an array yields an empty list.
			JSONArray jsonArray = new JSONArray(resultStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				results.add(jsonArray.get(i));
			}
		} catch (JSONException e) {
			LOG.e("updateAdFromServer error", e);
		}
		return results;
	}

	/**
	 * 保存设备识别日志到服务器上
	 * 
	 * @param deviceCode
	 *            设备识别码
	 */
	public void saveDeviceCodeLogToServer(String deviceCode) {
		// 保存最新识别码到服务器上
		if (deviceCode != null && !"".equals(deviceCode)) {
			String url = ConfigUtil.SERVER_URL + "/app/device_log/" + deviceCode;
			// The response is discarded; the request is sent only for its effect on the server.
			HttpUtil.getContentFromUrl(addCustomerSnToUrl(url));
		}
	}

	/**
	 * 给URL地址增加客户唯一标识参数
	 */
	public String addCustomerSnToUrl(String url) {
		// May write a preference on first use, since getUUID saves a newly created identifier.
		String sn = getUUID();
		String s = "";
		if (url.indexOf("?") == -1) {
			s += url + "?";
		} else {
			s += url + "&";
		}
		s += "customer_sn=" + sn;
		return s;
	}

}
