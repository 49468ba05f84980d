/*
 * Posts an ongoing status-bar notification that shows the timer setting and opens MainActivity
 * when tapped, and removes it again. Both public methods use the app_name string resource id as
 * the notification id, so cancelNotification clears what setNotification posted. Both get the
 * NotificationManager through a lazily cached static field.
 */
package jp.jalriro.ginbuck.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import jp.jalriro.ginbuck.R;
import jp.jalriro.ginbuck.activity.MainActivity;

/**
 * ステータスバーのNotification補助的なクラス<br>
 */
public class NotificationUtil {
	/**
	 * Filled on first use by getNotificationManager and returned on every later call, whatever
	 * Context is passed then.
	 */
	private static NotificationManager sManager;

	/**
	 * ステータスバーにシンプルなNotificationを表示させる。<br>
	 * 
	 * @param context
	 *            ステータスバーを取得するためのContext
	 * @param time
	 *            テキストにするタイマーの設定時間
	 */
	public static void setNotification(Context context, String time) {
		String title = context.getString(R.string.app_name);
		String message = context.getString(R.string.settintg_sleep_time, time);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				new Intent(context, MainActivity.class), 0);

		// Notification 生成
		Notification notification;
		// API levels above 10 use Notification.Builder; older levels use the deprecated
		// constructor plus setLatestEventInfo.
		if (Build.VERSION.SDK_INT > 10) {
			Notification.Builder builder = new Notification.Builder(context).setContentIntent(contentIntent)
					.setSmallIcon(R.drawable.notification_icon);

			if (!StringUtil.isNotEmpty(title)) {
				title = context.getString(R.string.app_name);
			}

			builder.setContentTitle(title)
					.setTicker(message).setContentText(message)
					.setWhen(System.currentTimeMillis());

			if (Build.VERSION.SDK_INT > 15) {
				// 4.1 or later
				notification = builder.build();
			} else {
				notification = builder.getNotification();
			}
		} else {
			notification = new Notification(R.drawable.icon,
					message, System.currentTimeMillis());
			notification.setLatestEventInfo(context, title, message,
					contentIntent);
		}

		// Assigning rather than OR-ing leaves only the ongoing flag set, so the notification stays
		// until it is cancelled in code.
		notification.flags = Notification.FLAG_ONGOING_EVENT;

		NotificationManager manager = getNotificationManager(context);
		// Posting again with the same id replaces the earlier notification instead of adding a
		// second one.
		manager.notify(R.string.app_name, notification);
	}

	/**
	 * ステータスバーにシンプルなNotificationを非表示にする
	 * 
	 * @param context
	 *            ステータスバーを取得するためのContext
	 */
	public static void cancelNotification(Context context) {
		NotificationManager manager = getNotificationManager(context);
		manager.cancel(R.string.app_name);
	}

	private static NotificationManager getNotificationManager(Context context) {
		if (sManager != null) {
			return sManager;
		} else {
			sManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			return sManager;
		}
	}
}
