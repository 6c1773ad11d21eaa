package com.velbevan.mcalendar.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.velbevan.mcalendar.MainApp;

/**
 * Started every hour: re-arms the period alarm from the stored stamp, so it survives a restarted
 * process.
 */
public class AlarmCheckService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MainApp.alarmSetting(this);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
