/*
 * Schedules a single broadcast to AlarmReceicer at the next occurrence of an "HH:MM" time. One
 * shared instance holds the context and the AlarmManager. setAlarm first cancels any pending
 * alarm, then takes the start or end time from an AlarmDto and attaches the dto only for a start.
 * getTime turns the string into wall-clock milliseconds.
 */
package jp.jalriro.ginbuck.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import jp.jalriro.ginbuck.constants.GlobalConstants;
import jp.jalriro.ginbuck.dto.AlarmDto;
import jp.jalriro.ginbuck.receiver.AlarmReceicer;

/**
 * アラームのセットを行うアダプター
 * 
 */
public class MyAlarmMager {

	private Context mContext;
	/**
	 * Shared instance. setAlarm cancels through it, so getInstance must run before any setAlarm.
	 */
	private static MyAlarmMager sInstance;

	// アラームマネージャ
	private AlarmManager mAlarmManager;

	/**
	 * このクラスのインスタンスを取得する
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized MyAlarmMager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new MyAlarmMager(context);
		}
		return sInstance;
	}

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public MyAlarmMager(Context context) {
		mContext = context;
		mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * アラームをセットする本体
	 * 
	 * @param dto
	 * @param isStart
	 */
	public void setAlarm(AlarmDto dto, boolean isStart) {

		// Uses the same receiver intent and request code 0 as the new alarm, so the pending alarm
		// is matched and removed before it is replaced.
		sInstance.cancelAlarm();

		Intent i = new Intent(mContext, AlarmReceicer.class);
		PendingIntent sender;
		
		long date ;
		
		if (isStart) {
			date = MyAlarmMager.getTime(dto.startTime) ;
			// Only start alarms carry the dto under ALARM_INFO.
			i.putExtra(GlobalConstants.ALARM_INFO, dto) ;
		} else {
			date = MyAlarmMager.getTime(dto.endTime) ;
		}
		
		sender = PendingIntent.getBroadcast(mContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// RTC uses wall-clock time and does not wake the device.
		mAlarmManager.set(AlarmManager.RTC, date , sender);
	}
	
	/**
	 * アラームキャンセル
	 */
	public void cancelAlarm() {
		
		Intent i = new Intent(mContext, AlarmReceicer.class);
		PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

		mAlarmManager.cancel(sender);
	}

	/**
	 * 設定時間とアラーム設定時間からアラームセットの時間をセットする
	 * 
	 * @param time
	 * @return
	 */
	private static long getTime(String time) {
		// "HH:MM": hour before the ':' and minute after it, e.g. "7:30" gives 7:30.
		// Seconds stay from now, and a time already reached today moves to tomorrow.
		long now = System.currentTimeMillis();

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, time.indexOf(':'))));
		calendar.set(Calendar.MINUTE, Integer.parseInt(time.substring(time.indexOf(':') + 1)));

		// For example, at 08:00 the time "7:30" has passed, so the alarm is set for 7:30 tomorrow.
		if (now >= calendar.getTimeInMillis()) {
			calendar.add(Calendar.DATE, 1);
		}

		return calendar.getTimeInMillis();
	}

}
