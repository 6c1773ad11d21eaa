/*
 * Sets up process-wide state at application start: shared context, cookies, calendar data,
 * counters, a settings upgrade, Drive backup and an hourly repeating wake-up of AlarmCheckService.
 * On the NOTI_ALARM_CHANGED notification, notiAlarmChanged turns the next predicted period day and
 * the user's lead-time setting into a timestamp stored as alarm_time_stamp. alarmSetting then
 * reads that stored value and cancels and re-arms the one-shot AlarmService alarm with the chosen
 * message. Because alarmSetting is static and reads only saved settings, any code holding a
 * Context can re-arm the alarm.
 */
package com.velbevan.mcalendar;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.velbevan.mcalendar.backup.DriveManager;
import com.velbevan.mcalendar.common.Common;
import com.velbevan.mcalendar.data.CalendarAdapter;
import com.velbevan.mcalendar.data.DayUtil;
import com.velbevan.mcalendar.service.AlarmCheckService;
import com.velbevan.mcalendar.service.AlarmService;
import com.velbevan.mcalendar.setting.Setting;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.bralatix.util.CookieWatcher;
import com.bralatix.util.ImageContainer;
import com.bralatix.util.LiveCounter;
import com.bralatix.util.NotificationCenter;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class MainApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		// The return value is ignored; only the availability check is made.
		GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());


		// NKiilib에서 사용될 Context 설정 부분
		Common.setContext(getApplicationContext());

		try {
			// CookieSyncManager must exist before cookies are used on versions below Lollipop; any
			// failure in this block is swallowed.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
				CookieSyncManager.createInstance(getApplicationContext());

			CookieManager.getInstance().setAcceptCookie(true);
		}
		catch (Exception e) {
		}




		// Watches a single cookie key on one host; changes are announced as
		// NotificationCookieChanged, observed just below.
		CookieWatcher.instance().setHost(".ezday.co.kr");
		CookieWatcher.instance().setKey("ez_id");
		NotificationCenter.instance().addObserver("NotificationCookieChanged", this, "notificationCookieChanged");



		CalendarAdapter.instance().setContext(getApplicationContext());
		// The context is set before load, which runs at every process start.
		CalendarAdapter.instance().load();



		LiveCounter.instance().setContext(getApplicationContext());
		// The category name embeds the package name, e.g. android.<package>.v3.
		LiveCounter.instance().setCategoryName("android." + getPackageName() + ".v3");

		if(Common.isCompactModel())
			ImageContainer.instance().setMemoryCache(false);


		NotificationCenter.instance().addObserver("NOTI_ALARM_CHANGED", this, "notiAlarmChanged");


		Setting.upgrade(getApplicationContext());

		DriveManager.instance().init(getApplicationContext());

		// Alarm
		// 1시간마다 체크하면서 날짜가 되면 알람을 발생시키는 부분입니다.
		AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);  
		// The first run is immediate and repeats about hourly, waking the device (RTC_WAKEUP); an
		// equal PendingIntent on each process start replaces the earlier repeat.
		PendingIntent pendingIntent=PendingIntent.getService(this, 0, new Intent(this, AlarmCheckService.class), 0);

		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_HOUR, pendingIntent);
	}
	@NotificationCenter.NotificationHandler
	public void notificationCookieChanged(Object userInfo) {
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}


	// ---------------------------------------------
	// 예정일이 바뀌는 경우에 알림.
	// ---------------------------------------------
	@NotificationCenter.NotificationHandler
	public void notiAlarmChanged(Object userInfo) {

		// A value of 0 or less means the period alarm is off, which falls through to clearing the
		// timestamp.
		int mens_alarm_time = (int)Setting.getLong(this, "key_mens_alarm_time");

		if(mens_alarm_time > 0) {

			// A null prediction also falls through to clearing the timestamp.
			Calendar cal = CalendarAdapter.instance().nextMensPredictionDay(null, null, null);

			if(cal != null) {

				int mens_alarm_time_hour = (int)Setting.getLong(this, "key_mens_alarm_time_hour", 9);


				// The offset passed is (mens_alarm_time - 1) negated: a setting of 1 passes 0, a
				// setting of 3 passes -2.
				cal = DayUtil.nextDay(cal, (mens_alarm_time-1)*-1);
				DayUtil.nomalize(cal);
				cal.set(Calendar.HOUR_OF_DAY, mens_alarm_time_hour);

				// Stored rather than passed, so alarmSetting can re-arm from saved state at any
				// later call.
				Setting.setLong(this, "alarm_time_stamp", cal.getTimeInMillis());
				alarmSetting(this);


				return;
			}
		}

		// 설정이 없음.
		Setting.setLong(this, "alarm_time_stamp", 0);
		// With timestamp 0, alarmSetting only cancels the pending alarm.
		alarmSetting(this);
	}

	static public void alarmSetting(Context context) {

		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// Same request code and target as the armed alarm, so cancel matches it; extras are
		// ignored when matching.
		PendingIntent pendingIntent=PendingIntent.getService(context, 0, new Intent(context, AlarmService.class), 0);


		// 알람을 취소..
		alarmManager.cancel(pendingIntent);



		long timeStamp = Setting.getLong(context, "alarm_time_stamp", 0);
		// Only times more than 5 seconds ahead are armed; past or imminent times leave the alarm
		// cancelled.
		if(timeStamp > 0 && timeStamp > System.currentTimeMillis()+5000) {

			String[] alarm_message = {
					context.getString(R.string.alarm_message_1),
					context.getString(R.string.alarm_message_2),
					context.getString(R.string.alarm_message_3)
			};

			Calendar cal = new GregorianCalendar();
			cal.setTimeInMillis(timeStamp);


			// 메세지 보여주기
			int mens_alarm_message_index = Setting.getInt(context, "key_mens_alarm_message_index", 1);
			// Index 0 means the custom text and 1 to 3 pick a built-in message; any other value
			// falls back to 1.
			if(mens_alarm_message_index < 0 || mens_alarm_message_index > 3)
				mens_alarm_message_index = 1;


			String message = "";
			if(mens_alarm_message_index == 0) {
				message = Setting.getString(context, "key_mens_alarm_message_custom");
			}
			else {
				message = alarm_message[mens_alarm_message_index-1];
			}

			// An empty or missing custom message falls back to the first built-in one.
			if(message == null || message.length() == 0)
				message = alarm_message[0];


			Log.i("Alarm set!!", String.format("%04d-%02d-%02d %02d시, %s", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), message));



			// FLAG_UPDATE_CURRENT puts the new message extra on the existing PendingIntent.
			pendingIntent = PendingIntent.getService(context, 0, new Intent(context, AlarmService.class).putExtra("message", message), PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);

		}

	}

}
