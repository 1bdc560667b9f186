/*
 * Blocking HTTP helpers built on the Apache HttpClient bundled with Android and on URLConnection.
 * getContentFromUrl and postContentToUrl create a fresh client that uses
 * ConfigUtil.HTTP_DEFAULT_TIMEOUT for both the connect and read timeouts. They decode the body in
 * the response's declared charset or in UTF-8, and return "" on any non-200 status or exception,
 * so callers test for "" rather than catching. checkNewVersion posts device details to the version
 * URL and compares the reply with the installed version, and saveFileFromUrl streams a download
 * into a directory under external storage. The two getErrorType methods map exceptions and status
 * codes to numeric codes, and getErrorTypeInfo maps those codes to display names.
 */
package com.synelia.indoor.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP客户端工具类
 * 
 */
public class HttpUtil {
	// 错误码
	private static final int ERROR_CONNECT_FAIL = 1;
	private static final int ERROR_CONNECT_TIMEOUT = 2;
	private static final int ERROR_SOCKET_TIMEOUT = 3;
	private static final int ERROR_DOMAIN_FAIL = 4;
	public static final int ERROR_ICMP_NOT_PERMITTED = 5;
	/**
	 * The HTTP error codes reuse the status value itself, so getErrorType(404) returns 404.
	 */
	private static final int ERROR_HTTP_404 = 404;
	private static final int ERROR_HTTP_403 = 403;
	private static final int ERROR_HTTP_401 = 401;
	private static final int ERROR_HTTP_503 = 503;
	private static final int ERROR_HTTP_500 = 500;
	/**
	 * Returned for anything not matched, including status 200.
	 */
	private static final int ERROR_UNKNOWN = 0;

	private static LogUtil LOG = new LogUtil(HttpUtil.class);

	/**
	 * Http Header转换为JSON字符串
	 * 
	 * @param headers
	 *            Http Header
	 * @return JSON字符串
	 */
	private static String headersToJSONString(Header[] headers) {
		String headersStr = "";
		// Null headers give "" and an empty array gives "{}"; a repeated header name keeps only
		// its last value, since JSONObject.put replaces.
		if (headers != null) {
			JSONObject object = new JSONObject();
			for (Header header : headers) {
				try {
					object.put(header.getName(), header.getValue());
				} catch (JSONException e) {
					LOG.e("headersToJSONString error", e);
				}
			}
			headersStr = object.toString();
		}
		return headersStr;
	}

	/**
	 * 将HTTPClient的Exception转变成错误码,方便记录Log
	 * 
	 * @param e
	 *            异常对象
	 * @return int 错误编码
	 */
	public static int getErrorType(Exception e) {
		int errorCode = ERROR_UNKNOWN;
		// The checks run in order and each match overwrites the previous result, so a subclass
		// tested later wins: an UnknownHostException is also an IOException but yields
		// ERROR_DOMAIN_FAIL (4).
		if (e instanceof IOException) {
			errorCode = ERROR_CONNECT_FAIL;
		}
		if (e instanceof ConnectTimeoutException) {
			errorCode = ERROR_CONNECT_TIMEOUT;
		}
		if (e instanceof SocketTimeoutException) {
			errorCode = ERROR_SOCKET_TIMEOUT;
		}
		if (e instanceof UnknownHostException) {
			errorCode = ERROR_DOMAIN_FAIL;
		}
		return errorCode;
	}

	/**
	 * 将HTTPCODE转换成错误码
	 * 
	 * @param statusCode
	 *            HTTP响应码
	 * @return 当前错误码
	 */
	public static int getErrorType(int statusCode) {
		int errorCode = ERROR_UNKNOWN;
		// Statuses not listed here fall through to ERROR_UNKNOWN (0).
		switch (statusCode) {
		case HttpStatus.SC_NOT_FOUND:
			errorCode = ERROR_HTTP_404;
			break;
		case HttpStatus.SC_FORBIDDEN:
			errorCode = ERROR_HTTP_403;
			break;
		case HttpStatus.SC_UNAUTHORIZED:
			errorCode = ERROR_HTTP_401;
			break;
		case HttpStatus.SC_SERVICE_UNAVAILABLE:
			errorCode = ERROR_HTTP_503;
			break;
		case HttpStatus.SC_INTERNAL_SERVER_ERROR:
			errorCode = ERROR_HTTP_500;
			break;
		}
		return errorCode;
	}

	/**
	 * 根据错误代码返回错误名称
	 * 
	 * @param errorType
	 *            错误代码
	 * @return String 错误名称
	 */
	public static String getErrorTypeInfo(int errorType) {
		String name = "";
		// A code that is not listed returns "", which differs from the name given for
		// ERROR_UNKNOWN.
		switch (errorType) {
		case ERROR_CONNECT_FAIL:
			name = "\u8fde\u63a5\u5931\u8d25";
			break;
		case ERROR_CONNECT_TIMEOUT:
			name = "\u8fde\u63a5\u8d85\u65f6";
			break;
		case ERROR_SOCKET_TIMEOUT:
			name = "\u8bbf\u95ee\u8d85\u65f6";
			break;
		case ERROR_DOMAIN_FAIL:
			name = "\u57df\u540d\u89e3\u6790\u5931\u8d25";
			break;
		case ERROR_HTTP_404:
			name = "\u5730\u5740\u4e0d\u5b58\u5728";
			break;
		case ERROR_HTTP_403:
			name = "\u7981\u6b62\u8bbf\u95ee";
			break;
		case ERROR_HTTP_401:
			name = "\u9274\u6743\u5931\u8d25";
			break;
		case ERROR_HTTP_503:
			name = "\u670d\u52a1\u4e0d\u53ef\u7528";
			break;
		case ERROR_HTTP_500:
			name = "\u670d\u52a1\u5668\u5185\u90e8\u9519\u8bef";
			break;
		case ERROR_ICMP_NOT_PERMITTED:
			name = "\u672c\u624b\u673a\u4e0d\u5145\u8bb8ICMP\u5305";
			break;
		case ERROR_UNKNOWN:
			name = "\u672a\u77e5\u9519\u8bef";
			break;
		}
		return name;
	}

	/**
	 * 格式化尺寸(B,KB,MB)
	 * 
	 * @param fileSize
	 *            文件大小byte
	 * @return fileSize 文件大小字符串
	 */
	public static String formatFileSize(int fileSize) {
		String retSize = "";
		// The bands use 1000-based cut-offs but 1024-based division. 5000 gives 4.88KB, 20000
		// gives 19.5KB, 200000 gives 195KB (integer division) and 2000000 gives 1.9MB. Values from
		// 1000 to 1023 show as 0.98KB to 1.00KB, and negative sizes fall into the bytes branch.
		if (fileSize < 1000) {
			retSize = String.format("%dB", fileSize);
		}
		if (fileSize >= 1000 && fileSize < 10240) {
			retSize = String.format("%.2fKB", (float) fileSize / 1024);
		}
		if (fileSize >= 10240 && fileSize < 102400) {
			retSize = String.format("%.1fKB", (float) fileSize / 1024);
		}
		if (fileSize >= 102400 && fileSize < 1024000) {
			retSize = String.format("%dKB", fileSize / 1024);
		}
		if (fileSize >= 1024000) {
			retSize = String.format("%.1fMB", (float) fileSize / 1024 / 1024);
		}
		return retSize;
	}

	/**
	 * 格式化秒
	 * 
	 * @param millisecond
	 *            毫秒
	 * @return 秒数字符串
	 */
	public static String formatTimeSecond(long millisecond) {
		String retSec;
		// Two decimals below 10 s and one above: 1234 gives "1.23" and 12340 gives "12.3"; the
		// decimal separator follows the default locale.
		if (millisecond < 10000) {
			retSec = String.format("%.2f", (float) millisecond / 1000);
		} else {
			retSec = String.format("%.1f", (float) millisecond / 1000);
		}
		return retSec;
	}

	/**
	 * 从URL获取内容
	 * 
	 * @param url
	 *            地址
	 * @return String 返回的字符串内容
	 */
	public static String getContentFromUrl(String url) {
		String ret = "";
		HttpParams httpParams = new BasicHttpParams();
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(httpParams, ConfigUtil.HTTP_DEFAULT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, ConfigUtil.HTTP_DEFAULT_TIMEOUT);
		HttpClient httpClient = new DefaultHttpClient(httpParams);

		// HttpGet rejects a malformed URL with IllegalArgumentException before the try block, so
		// that case reaches the caller instead of returning "".
		HttpGet httpGet = new HttpGet(url);
		LOG.d("url:" + url);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				String charSet = "UTF-8";

				String type = entity.getContentType() != null ? entity.getContentType().getValue() : null;
				if (type != null) {
					// Takes everything after charset= up to the end of the header, so "text/html;
					// charset=GBK" gives GBK. A header that begins with charset= at position 0
					// does not match, and the default stays UTF-8.
					if (type.indexOf("charset=") > 0) {
						charSet = type.substring(type.indexOf("charset=") + 8);
					}
				}
				// An unsupported charset name makes this throw, and the catch then returns "".
				ret = EntityUtils.toString(entity, charSet);
			} else {
				LOG.d("httpClient.getContentFromUrl error code:" + statusCode);
			}
		} catch (Exception e) {
			LOG.e("getContentFromUrl error", e);
		}
		return ret;
	}

	/**
	 * 通过提交表单的方式从URL获取内容
	 * 
	 * @param content
	 *            表单内容
	 * @param url
	 *            地址
	 * @return String 返回的字符串内容
	 */
	public static String postContentToUrl(List<NameValuePair> content, String url) {
		String ret = "";
		HttpParams httpParams = new BasicHttpParams();
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(httpParams, ConfigUtil.HTTP_DEFAULT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, ConfigUtil.HTTP_DEFAULT_TIMEOUT);
		HttpClient httpClient = new DefaultHttpClient(httpParams);

		HttpPost httpPost = new HttpPost(url);
		LOG.d("url:" + url);
		try {
			// The form fields are URL-encoded as UTF-8 in the request body.
			httpPost.setEntity(new UrlEncodedFormEntity(content, HTTP.UTF_8));

			HttpResponse response = httpClient.execute(httpPost);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				String charSet = "UTF-8";

				String type = entity.getContentType() != null ? entity.getContentType().getValue() : null;
				if (type != null) {
					if (type.indexOf("charset=") > 0) {
						// Same charset extraction as getContentFromUrl.
						charSet = type.substring(type.indexOf("charset=") + 8);
					}
				}
				ret = EntityUtils.toString(entity, charSet);
				LOG.d("postContentToUrl ret:" + ret);
			} else {
				LOG.d("httpClient.getContentFromUrl error code:" + statusCode);
			}
		} catch (Exception e) {
			LOG.e("getContentFromUrl error", e);
		}
		return ret;
	}

	/**
	 * 检查是否有新版本
	 * 
	 * @param context
	 *            上下文
	 * @param isManually
	 *            是否手动检查
	 * @return 是否有新版
	 */
	public static boolean checkNewVersion(Context context, boolean isManually) {
		boolean haveNewVersion = false;
		ConfigUtil config = new ConfigUtil(context);
		try {
			// 判断是否有新版本
			String localVersion = config.getLocalVersion();
			// Appending .0.0.0 pads short versions so that at least three fields exist: "1.2"
			// becomes 1.2.0.0.0 and compares as 1, 2, 0.
			String versionLocal = localVersion + ".0.0.0";
			String[] localVer = versionLocal.split("\\.");

			List<NameValuePair> content = new ArrayList<NameValuePair>();
			content.add(new BasicNameValuePair("is_manually", isManually ? "1" : "0"));
			// Sends the ConnectivityManager type number, or -1 when there is no connection.
			content.add(new BasicNameValuePair("network_type", "" + NetworkUtil.getNetworkType(context)));
			content.add(new BasicNameValuePair("uuid", config.getUUID()));
			content.add(new BasicNameValuePair("app_ver", config.getLocalVersion()));
			content.add(new BasicNameValuePair("sys_os", "Android"));
			content.add(new BasicNameValuePair("sys_ver", Build.VERSION.RELEASE));
			content.add(new BasicNameValuePair("sys_model", Build.MODEL));

			String checkVersionRet = postContentToUrl(content, ConfigUtil.URL_OF_CHECK_VRESION);
			// An empty reply from a failed post splits into an empty first field; parseInt then
			// throws, the catch logs it, and the result stays false.
			String versionNew = checkVersionRet + ".0.0.0";
			String[] newestVer = versionNew.split("\\.");

			// 逐级检查版本
			for (int i = 0; i < 3; i++) {
				// Any non-numeric field, e.g. in a version name like 1.2-beta, throws
				// NumberFormatException and yields false.
				int l = Integer.parseInt(localVer[i]);
				int n = Integer.parseInt(newestVer[i]);
				if (l < n) {
					haveNewVersion = true;
					break;
				} else if (l > n) {
					haveNewVersion = false;
					break;
				}
			}
		} catch (Exception e) {
			LOG.e("checkNewVersion error", e);
		}
		return haveNewVersion;
	}

	/**
	 * 从URL下载文件
	 * 
	 * @param url
	 *            文件的地址
	 * @param savePath
	 *            文件存放地址
	 * @param fileName
	 *            文件保存的文件名
	 * @return String 返回下载文件的本地存放路径,下载失败时为空
	 */
	public static String saveFileFromUrl(String url, String savePath, String fileName) {
		String filePath = "";
		// An empty URL returns "" without any connection attempt; a null URL reaches the try
		// block, where new URL throws, and also ends as "".
		if ("".equals(url)) {
			filePath = "";
		} else {
			try {
				LOG.d("saveFileFromUrl:" + url);
				URL newUrl = new URL(url);
				URLConnection conn = newUrl.openConnection();
				conn.setConnectTimeout(ConfigUtil.HTTP_DEFAULT_TIMEOUT);
				conn.connect();
				// savePath is joined directly to the external storage root, so it needs its own
				// leading slash, e.g. /Indoor.
				String storePath = Environment.getExternalStorageDirectory() + savePath;
				File fileStorePath = new File(storePath);
				if (!fileStorePath.exists()) {
					// mkdir creates only the last directory level; if a parent is missing it
					// fails, the write below then throws, and the method returns "".
					fileStorePath.mkdir();
				}
				if (fileName == null || "".equals(fileName)) {
					// 如果文件名为空 则从URL中获取文件名
					fileName = url.substring(url.lastIndexOf('/'), url.length());
				}
				String targetPath = storePath + fileName;
				File file = new File(targetPath);
				String basePath = fileStorePath.getCanonicalPath() + File.separator;
				// Rejects names whose canonical path falls outside the target directory, such as
				// /../x; the IOException is caught below and the method returns "".
				if (!file.getCanonicalPath().startsWith(basePath)) {
					throw new IOException("invalid file name: " + fileName);
				}
				// Set before copying, but the catch resets it to "" if any read or write fails, so
				// callers get a path only for a completed download.
				filePath = targetPath;
				InputStream input = new BufferedInputStream(conn.getInputStream());
				OutputStream output = new FileOutputStream(file);
				byte data[] = new byte[1024];
				// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
				while (true) {
					int count = input.read(data);
					if (count == -1) {
						// 文件下载完毕
						break;
					}
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				LOG.e("saveFileFromUrl error", e);
				filePath = "";
			}
		}
		return filePath;
	}

}
