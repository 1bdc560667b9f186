/*
 * Helpers for feedback to the user. An instance bound to a Context shows short toasts centred
 * vertically, and a single progress dialog that it creates on first use and then reuses. The
 * static methods post and remove system notifications keyed by an integer ID.
 */
package com.synelia.indoor.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.widget.Toast;

import com.synelia.indoor.R;

/**
 * Android界面交互工具类,包括常见的各种提示
 * 
 */
public class MessageUtil {

	private Context theContext;

	/**
	 * Created lazily by showProgress and kept for reuse; null until the first call.
	 */
	private ProgressDialog progress;

	/**
	 * 构造消息Util
	 * 
	 * @param context
	 *            环境上下文
	 */
	public MessageUtil(Context context) {
		this.theContext = context;
	}

	/**
	 * 显示提示信息
	 * 
	 * @param message
	 *            提示文字
	 */
	public void showHint(String message) {
		Toast toast = Toast.makeText(theContext, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
	}

	/**
	 * 显示进度条
	 * 
	 * @param message
	 *            提示文字
	 */
	public void showProgress(String message) {
		if (progress == null) {
			// Reused across calls, so a second showProgress only updates the message of the same
			// dialog.
			progress = new ProgressDialog(theContext, 0);
		}
		progress.setCancelable(true);
		progress.setMessage(message);
		progress.show();
	}

	/**
	 * 隐藏进度条
	 */
	public void cancelProgress() {
		// Does nothing if showProgress was never called.
		if (progress != null) {
			progress.cancel();
		}
	}

	/**
	 * 显示系统通知
	 * 
	 * @param notificationId
	 *            通知ID
	 * @param context
	 *            环境上下文
	 * @param intent
	 *            Intent对象
	 * @param title
	 *            通知标题
	 * @param content
	 *            通知文字
	 */
	public static void sendNotificaiton(int notificationId, Context context, Intent intent, String title,
			String content) {
		// Request code 0 with FLAG_UPDATE_CURRENT means that intents which compare equal share one
		// PendingIntent, and the newest call replaces its extras.
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification noti = new NotificationCompat.Builder(context).setContentTitle(title).setContentText(content)
				.setSmallIcon(R.drawable.ic_launcher).setDefaults(Notification.DEFAULT_ALL).setContentIntent(pIntent)
				.build();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// hide the notification after its selected
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		// Posting again with the same ID replaces the existing notification instead of adding a
		// second one.
		notificationManager.notify(notificationId, noti);
	}

	/**
	 * 取消系统通知
	 * 
	 * @param notificationId
	 *            系统通知ID
	 * @param context
	 *            上下文
	 */
	public static void cancelNotificaiton(int notificationId, Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notificationId);
	}

}
