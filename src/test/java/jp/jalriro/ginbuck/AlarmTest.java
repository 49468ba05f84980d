/*
 * Drives one full scheduled cycle under Robolectric. setAlarm leaves a single start alarm in the
 * shadow AlarmManager, and sending it runs AlarmReceicer. The receiver writes the DTO's timeout
 * and leaves the end alarm, and a broadcast without extras restores no-sleep.
 */
package jp.jalriro.ginbuck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import jp.jalriro.ginbuck.dto.AlarmDto;
import jp.jalriro.ginbuck.manager.MyAlarmMager;
import jp.jalriro.ginbuck.receiver.AlarmReceicer;

/** The scheduled sleep time: the start alarm, its receiver and the end alarm. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	/**
	 * Returns HH:mm for the given number of hours from now, the text form the DTO's start and end
	 * times take.
	 */
	private static String hoursFromNow(int hours) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.HOUR_OF_DAY, hours);
		return String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
	}

	/**
	 * Fails unless exactly one alarm is pending and it fires within two minutes, 120000 ms, of the
	 * given hours ahead.
	 */
	private static ScheduledAlarm onlyAlarm(AlarmManager alarmManager, int hoursFromNow) {
		List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
		assertEquals(1, alarms.size());
		// The alarm keeps the seconds of the moment it was set.
		long expected = System.currentTimeMillis() + hoursFromNow * 3600000L;
		assertTrue(Math.abs(alarms.get(0).triggerAtTime - expected) < 120000);
		return alarms.get(0);
	}

	@Test
	public void startAlarmSetsTheSleepTimeAndEndAlarmPutsBackNoSleep() throws Exception {
		// Held for the whole test: the manager keeps the first context it is given.
		Application app = RuntimeEnvironment.getApplication();
		AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		MyAlarmMager manager = MyAlarmMager.getInstance(app);
		AlarmDto dto = new AlarmDto();
		dto.sleepTime = 30000;

		// A start time already passed today goes to tomorrow.
		dto.startTime = hoursFromNow(-2);
		manager.setAlarm(dto, true);
		// Two hours ago, moved to tomorrow, lands 24 - 2 = 22 hours ahead.
		onlyAlarm(alarmManager, 22);

		dto.startTime = hoursFromNow(2);
		dto.endTime = hoursFromNow(5);
		manager.setAlarm(dto, true);
		// There is still one alarm after the second setAlarm, so the new start alarm took the old
		// one's place.
		ScheduledAlarm start = onlyAlarm(alarmManager, 2);

		start.operation.send();
		// Sending only queues the broadcast; idling the main looper delivers it to the receiver.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
		onlyAlarm(alarmManager, 5);

		// Android replaces the extras on the end alarm's update: it arrives with none.
		app.sendBroadcast(new Intent(app, AlarmReceicer.class));
		shadowOf(Looper.getMainLooper()).idle();
		// 86400000 ms is 24 hours, the value the end alarm writes for no-sleep.
		assertEquals(86400000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
	}
}
