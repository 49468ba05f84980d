/*
 * Handles both alarms MyAlarmMager schedules. An intent carrying an AlarmDto is the start alarm,
 * so the receiver writes the DTO's sleep time to the system screen-off timeout and asks the
 * manager for the follow-up alarm. An intent without one is the end alarm, and the receiver puts
 * back the no-sleep value.
 */
package jp.jalriro.ginbuck.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import jp.jalriro.ginbuck.constants.GlobalConstants;
import jp.jalriro.ginbuck.constants.SleepTimeConstants;
import jp.jalriro.ginbuck.dto.AlarmDto;
import jp.jalriro.ginbuck.manager.MyAlarmMager;

/**
 * MyAlarmMagerがセットしたアラームを受け取る。<br>
 * 開始アラームはAlarmDtoを持ち、終了アラームは何も持たない。
 */
public class AlarmReceicer extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final AlarmDto dto = intent.getParcelableExtra(GlobalConstants.ALARM_INFO);

		if (dto != null) {
			// 開始: 指定のスリープ時間にして、終了アラームをセット
			setSleepTime(context, dto.sleepTime);
			MyAlarmMager.getInstance(context).setAlarm(dto, false);
		} else {
			// 終了: スリープしないに戻す
			setSleepTime(context, SleepTimeConstants.TIME_NON_SLEEP);
		}
	}

	private void setSleepTime(Context context, int sleepTime) {
		Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, sleepTime);
	}
}
