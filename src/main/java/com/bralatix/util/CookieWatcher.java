/*
 * Polls one cookie once a second and broadcasts NotificationCookieChanged with the key and new
 * value whenever the value differs, ignoring case, from the last one seen. The Timer thread only
 * sends an empty message. The comparison and broadcast run in the Handler, on the thread whose
 * looper the Handler was built with. One instance is created when the class loads, and its
 * constructor starts the polling.
 */
package com.bralatix.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CookieWatcher
{
	private static CookieWatcher _watcher = new CookieWatcher();

	private Timer _timer;
	private String _host;
	private String _keyForWatch;
	private String _valueForKey;

	private Handler _handler;

	@SuppressLint("HandlerLeak")
	public CookieWatcher()
	{
		_host = ".webapp.example";
		_keyForWatch = "ez_id";
		_valueForKey = "";
		_handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				String value = Util.getCookieValue(_host, _keyForWatch);
				if (!_valueForKey.equalsIgnoreCase(value))
				{
					Log.i("CookieWatcher", "CookieChanged!! - name: " + _keyForWatch);
					_valueForKey = value;

					Map<String, String> userInfo = new HashMap<String, String>();
					userInfo.put("key", _keyForWatch);
					userInfo.put("value", _valueForKey);

					NotificationCenter.instance().post("NotificationCookieChanged", userInfo);
				}
			}
		};

		startWatch();
	}

	public static CookieWatcher instance()
	{
		return _watcher;
	}

	/**
	 * Changing the key resets the remembered value to empty, so the next poll reports the new
	 * key's current value if that value is non-empty.
	 */
	public void setKey(String keyForWatch)
	{
		if (!_keyForWatch.equalsIgnoreCase(keyForWatch))
		{
			_keyForWatch = keyForWatch;
			_valueForKey = "";
		}
	}

	public void setHost(String host)
	{
		_host = host;
	}

	private void startWatch()
	{
		if (_timer != null)
			_timer.cancel();

		TimerTask task = new TimerTask()
		{
			@Override
			public void run()
			{
				if (_handler != null)
					_handler.sendEmptyMessage(0);
			}
		};

		_timer = new Timer();
		_timer.schedule(task, 0, 1000);
	}
}
