/*
 * Covers the util classes: version checks against the server, notifications and the progress
 * dialog, size and time formatting, error names, network lookups, the 30-second device code and
 * the customer UUID added to URLs.
 */
package com.synelia.indoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.synelia.indoor.activity.MainActivity;
import com.synelia.indoor.util.ConfigUtil;
import com.synelia.indoor.util.DateUtil;
import com.synelia.indoor.util.HttpUtil;
import com.synelia.indoor.util.MessageUtil;
import com.synelia.indoor.util.NetworkUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.GregorianCalendar;

import org.apache.http.conn.ConnectTimeoutException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UtilTest extends AppTest {

	@Test
	public void versionCheckComparesTheServersVersion() {
		assertEquals("1.0.0", config.getLocalVersion());
		// The server's default version is newer than the local 1.0.0, so this finds an update; an
		// equal or older one does not.
		assertTrue(HttpUtil.checkNewVersion(context, true));
		server.version = "1.0.0";
		assertFalse(HttpUtil.checkNewVersion(context, false));
		server.version = "0.9.9";
		assertFalse(HttpUtil.checkNewVersion(context, false));
	}

	@Test
	public void notificationsAndProgress() {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		MessageUtil.sendNotificaiton(ConfigUtil.ID_NOTIFI_NEW_VERSION, context, new Intent(context, MainActivity.class).putExtra("version", "1.2.0"), "新版本", "1.2.0");
		// The notification is found by its id and carries the given title.
		assertEquals("新版本", shadowOf(shadowOf(manager).getNotification(ConfigUtil.ID_NOTIFI_NEW_VERSION)).getContentTitle());
		MessageUtil.cancelNotificaiton(ConfigUtil.ID_NOTIFI_NEW_VERSION, context);
		// Cancelling by id leaves the manager with no notification.
		assertEquals(0, shadowOf(manager).size());
		// a later intent that differs only in its extras is the one the notification opens
		MessageUtil.sendNotificaiton(ConfigUtil.ID_NOTIFI_NEW_VERSION, context, new Intent(context, MainActivity.class).putExtra("version", "1.3.0"), "新版本", "1.3.0");
		assertEquals("1.3.0", shadowOf(shadowOf(manager).getNotification(ConfigUtil.ID_NOTIFI_NEW_VERSION).contentIntent).getSavedIntent().getStringExtra("version"));

		// A plain activity is enough to host the dialog and the toast.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MessageUtil message = new MessageUtil(activity);
		message.showProgress("加载中");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		message.cancelProgress();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		message.showHint("提示");
		assertEquals("提示", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void formatsSizesAndSeconds() {
		assertEquals("999B", HttpUtil.formatFileSize(999));
		// 1000 bytes is 1000 / 1024, about 0.977 KB, shown as 0.98KB; 1024000 bytes is 1000 KB,
		// which is shown as 1.0MB.
		assertEquals("0.98KB", HttpUtil.formatFileSize(1000));
		assertEquals("10.0KB", HttpUtil.formatFileSize(10240));
		assertEquals("100KB", HttpUtil.formatFileSize(102400));
		assertEquals("1.0MB", HttpUtil.formatFileSize(1024000));
		// Milliseconds become seconds with three digits kept: 1234 ms gives 1.23 and 12345 ms
		// gives 12.3.
		assertEquals("1.23", HttpUtil.formatTimeSecond(1234));
		assertEquals("12.3", HttpUtil.formatTimeSecond(12345));
		// GregorianCalendar months count from zero, so 11 is the twelfth month.
		assertEquals("2026-12-17 09:05:00", DateUtil.formatToFull(new GregorianCalendar(2026, 11, 17, 9, 5).getTime()));
		// A null date formats to an empty string, not an exception.
		assertEquals("", DateUtil.format("yyyy", null));
	}

	@Test
	public void errorsMapToTheirNames() {
		assertEquals("连接失败", HttpUtil.getErrorTypeInfo(HttpUtil.getErrorType(new IOException())));
		assertEquals("连接超时", HttpUtil.getErrorTypeInfo(HttpUtil.getErrorType(new ConnectTimeoutException())));
		assertEquals("访问超时", HttpUtil.getErrorTypeInfo(HttpUtil.getErrorType(new SocketTimeoutException())));
		assertEquals("域名解析失败", HttpUtil.getErrorTypeInfo(HttpUtil.getErrorType(new UnknownHostException())));
		// Any other exception falls back to the unknown-error name.
		assertEquals("未知错误", HttpUtil.getErrorTypeInfo(HttpUtil.getErrorType(new RuntimeException())));
		assertEquals("地址不存在", HttpUtil.getErrorTypeInfo(HttpUtil.getErrorType(404)));
		// Only known failure codes have names: 404 has its own, while 200 gets the unknown-error
		// name.
		assertEquals("未知错误", HttpUtil.getErrorTypeInfo(HttpUtil.getErrorType(200)));
	}

	@Test
	public void networkLookups() {
		// Holds whatever network the environment reports: availability and a type other than
		// NO_CONNECT agree.
		assertEquals(NetworkUtil.isNetworkAvailable(context), NetworkUtil.getNetworkType(context) != NetworkUtil.NO_CONNECT);
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network the type is NO_CONNECT, whose name is unknown.
		assertEquals(NetworkUtil.NO_CONNECT, NetworkUtil.getNetworkType(context));
		assertEquals("WiFi", NetworkUtil.getNetworkTypeName(ConnectivityManager.TYPE_WIFI));
		assertEquals("unknown", NetworkUtil.getNetworkTypeName(NetworkUtil.NO_CONNECT));
	}

	@Test
	public void deviceCodeIsKeptFor30Seconds() {
		assertNull(config.getCurrentDeviceCode());
		assertTrue(config.setCurrentDeviceCode("1234"));
		// While a code is held, a new one is refused and the first is kept.
		assertFalse(config.setCurrentDeviceCode("1235"));
		assertEquals("1234", config.getCurrentDeviceCode());
		// Backdating the stored time by 31 seconds, past the 30-second limit, makes the code
		// expire so the next one is accepted.
		config.setLong(ConfigUtil.KEY_OF_DEVICE_TIME, System.currentTimeMillis() - 31000);
		assertNull(config.getCurrentDeviceCode());
		assertTrue(config.setCurrentDeviceCode("1235"));
		assertEquals("1235", config.getCurrentDeviceCode());
	}

	@Test
	public void customerSnIsOneUuidAddedToEveryUrl() {
		String uuid = config.getUUID();
		assertNotEquals("", uuid);
		// The UUID is made once and returned again on later calls.
		assertEquals(uuid, config.getUUID());
		assertEquals("http://h/a?customer_sn=" + uuid, config.addCustomerSnToUrl("http://h/a"));
		// customer_sn is joined with ? when the URL has no query and with & when it has one.
		assertEquals("http://h/a?b=1&customer_sn=" + uuid, config.addCustomerSnToUrl("http://h/a?b=1"));
	}

}
