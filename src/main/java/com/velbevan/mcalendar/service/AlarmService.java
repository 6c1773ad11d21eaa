/*
 * Posts one notification titled with the app name and carrying the "message" extra, whose tap
 * opens the app's launch intent, then stops itself.
 */
package com.velbevan.mcalendar.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.velbevan.mcalendar.R;

/**
 * Started by the one-shot alarm at "alarm_time_stamp": posts the period notification with the
 * message MainApp.alarmSetting chose. A tap opens the launcher activity, MainActivity.
 */
public class AlarmService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent leaves the message null, so the notification appears with only its title.
		String message = intent != null ? intent.getStringExtra("message") : null;
		NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this);
		Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
		builder.setSmallIcon(android.R.drawable.ic_popup_reminder)
			.setContentTitle(getString(R.string.app_name))
			.setContentText(message)
			.setAutoCancel(true)
			.setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT));
		// The fixed id means each new notification replaces the one before.
		manager.notify(R.string.app_name, builder.build());
		stopSelf(startId);
		// If the process is killed, the system does not restart this service.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
