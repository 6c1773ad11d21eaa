package com.velbevan.mcalendar.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bralatix.util.SettingUtil;
import com.velbevan.mcalendar.MainApp;
import com.velbevan.mcalendar.R;
import com.velbevan.mcalendar.setting.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	/** The alarm MainApp.alarmSetting armed for the stamp, fired: the notification it posts. */
	private ShadowAlarmManager.ScheduledAlarm periodAlarm() {
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(AlarmService.class.getName()))
				return alarm;
		return null;
	}

	private Notification fire(long stamp) {
		ShadowAlarmManager.ScheduledAlarm alarm = periodAlarm();
		assertEquals(stamp, alarm.getTriggerAtMs());
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(R.string.app_name);
	}

	@Test
	public void alarmPostsTheChosenMessageAndOpensTheApp() throws Exception {
		long stamp = System.currentTimeMillis() + 3600000;
		Setting.setLong(app, "alarm_time_stamp", stamp);
		// the settings screen stores the index as a string; 0 picks the custom text
		SettingUtil.setString(app, "key_mens_alarm_message_index", "0");
		SettingUtil.setString(app, "key_mens_alarm_message_custom", "See you soon");
		MainApp.alarmSetting(app);
		Notification n = fire(stamp);
		assertEquals("See you soon", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Intent.ACTION_MAIN, shadowOf(n.contentIntent).getSavedIntent().getAction());

		// empty custom text falls back to the first message
		SettingUtil.setString(app, "key_mens_alarm_message_custom", "");
		MainApp.alarmSetting(app);
		assertEquals(app.getString(R.string.alarm_message_1), fire(stamp).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void hourlyCheckRearmsTheAlarm() {
		long stamp = System.currentTimeMillis() + 7200000;
		Setting.setLong(app, "alarm_time_stamp", stamp);
		SettingUtil.setString(app, "key_mens_alarm_message_index", "2");
		Robolectric.buildService(AlarmCheckService.class).create().startCommand(0, 1);
		assertEquals(app.getString(R.string.alarm_message_2), fire(stamp).extras.getString(Notification.EXTRA_TEXT));

		// a stamp in the past arms nothing
		Setting.setLong(app, "alarm_time_stamp", System.currentTimeMillis() - 1000);
		Robolectric.buildService(AlarmCheckService.class).create().startCommand(0, 1);
		assertNull(periodAlarm());
	}
}
