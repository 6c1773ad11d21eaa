/*
 * Serves as a GCM intent service base that registers the device with a server and turns incoming
 * push messages into status-bar notifications. On registration it calls the subclass hook, then
 * posts device and push fields to _URL on a background thread, showing a toast of the reply only
 * when _toast_result is set. On a message it reads the intent extras, works out notification
 * defaults and a target intent, and posts one notification. Subclasses steer that through the
 * protected hooks, whose -1 or null returns mean "use the extras instead".
 */
package com.bralatix.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GCMIntentServiceBaseUtil extends GCMBaseIntentService {
	static boolean _toast_result = false;
	public static String _URL = "http://www.shop.example/app/common/reg_ex.html";
	/**
	 * Created when the class loads, so it posts to the Looper of the thread that loads the class;
	 * the toast in registerUserServer relies on it.
	 */
	protected static Handler _handlerMainThread = new Handler();
	
	/**
	 * A negative return keeps the defaults computed from the message extras; zero or more replaces
	 * them entirely.
	 */
	protected int getNotificationDefaults(final Context context) {
		return -1;
	}
	/**
	 * Returning null here, or from the other getIntent hooks, lets handleMessage fall through to
	 * its next choice of target.
	 */
	protected Intent getIntentForLandingURL(final Context context, String url) {
		return null;
	}
	protected Intent getIntentForKey(final Context context, final String key, String value) {
		return null;
	}
	protected Intent getIntentForJson(final Context context, final String json) {
		return null;
	}
	protected Intent getIntent(Context context, final String internal_link_id) {
		return null;
	}
	protected void onRegistered(final String regId) {
	}
	
	protected static Handler mainThreadHandler() {
		return _handlerMainThread;
	}
	@Override
	protected void onError(Context context, String errorId) {
		Log.e("GCM", "onError: " + errorId);
	}
	
	@Override
	protected void onMessage(Context context, final Intent intent) {
		Log.i("GCM", "onMessage");
		handleMessage(context, intent);
	}
	@Override
	protected void onRegistered(final Context context, final String regId) {
		Log.i("GCM", "onRegistered");
		// The subclass hook runs before the server post is started, and that post is sent with no
		// extra fields.
		onRegistered(regId);
		registerUserServer(context, regId, null);
	}
				
	@Override
	protected void onUnregistered(final Context context, final String regId) {
		Log.i("GCM", "onUnregistered");

	}
	/**
	 * Version lookup failures leave version empty, so the user agent is then only the package
	 * name, for example "com.app" instead of "com.app 1.2".
	 */
	private static void registerUserServer(final Context context, final String regId, final ArrayList<NameValuePair> extraPosts) {
		String packageName = context.getPackageName();
		String version = "";
		try
		{
			PackageInfo info = null;
			PackageManager manager = context.getPackageManager();
			info = manager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
			version = info.versionName;
		} catch (Exception ex)
		{
			
		}
		final String userAgent = packageName + (version.length() > 0 ? " " + version : "");
		final String deviceId = Util.getDeviceId(context);
		final ArrayList<NameValuePair> posts = new ArrayList<NameValuePair>();
		
		
		posts.add(new BasicNameValuePair("q_nm_device", "android"));
		posts.add(new BasicNameValuePair("q_id_connkey", "android." + packageName));
		posts.add(new BasicNameValuePair("q_id_device", deviceId));
		posts.add(new BasicNameValuePair("q_id_push", regId ));
		// Extra fields go after the four fixed ones, so duplicates of those names are sent twice
		// rather than replacing them.
		if (extraPosts != null && extraPosts.size() > 0)
			posts.addAll(extraPosts);
		// The HTTP post blocks, so it runs on its own thread; a failure is only printed.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try
				{
					// The third argument, 5 * 1000, is passed as the timeout.
					String ret = Util.postHttp(_URL, posts, 5 * 1000, userAgent);
					Log.i("GCM", "Registered Server: " + ret);
					
					if (_toast_result == false)
						return;
					try
					{
						// A Toast has to be shown from a Looper thread, so it is posted to the
						// shared main-thread handler.
						mainThreadHandler().post(new Runnable() {
							@Override
							public void run() {
								try
								{
									Toast.makeText(context, "GCM Register Result:\r\n\r\n" + ret, Toast.LENGTH_LONG).show();
								} catch (Exception ex)
								{
								}
							}
						});
					} catch (Exception ex)
					{	
					}
				} catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});
		thread.start();
	}	
	
	@SuppressLint("NewApi")
	protected void handleMessage(Context context, final Intent intent) {
		try
		{
			
        	String title = intent.getStringExtra("title");
        	String body = intent.getStringExtra("body");
        	String link = intent.getStringExtra("link");
        	String external_link = intent.getStringExtra("external_link");
        	String alert_once = intent.getStringExtra("alert_once");
        	String enable_sound = intent.getStringExtra("enable_sound");
        	String enable_vibrate = intent.getStringExtra("enable_vibrate");
        	String enable_lights = intent.getStringExtra("enable_lights");
        	String enable_icon = intent.getStringExtra("enable_icon");
        	String key = intent.getStringExtra("key");
        	String value = intent.getStringExtra("value");
        	String json = intent.getStringExtra("json");
        	String lurl = intent.getStringExtra("lurl");
        	
        	// Links arrive URL-encoded; a bad encoding throws into the outer catch, and then no
        	// notification is posted.
        	if (link != null)
        		link = URLDecoder.decode(link, "UTF-8");
        	if (external_link != null)
        		external_link = URLDecoder.decode(external_link, "UTF-8");
        	
        	String strPackage = context.getPackageName();
        	int icon = 0;
        	PackageManager manager = context.getPackageManager();
        	// The app's own launcher icon is the default small icon.
        	ApplicationInfo ai =  manager.getApplicationInfo(strPackage, 0);
        	icon = ai.icon;
			// a missing flag counts as enabled
			int defaults = 0;
			defaults |= (enable_sound != null && enable_sound.trim().equalsIgnoreCase("true")) ? Notification.DEFAULT_SOUND : 0;
			defaults |= (enable_vibrate != null && enable_vibrate.trim().equalsIgnoreCase("true")) ? Notification.DEFAULT_VIBRATE : 0;
			defaults |= (enable_lights != null && enable_lights.trim().equalsIgnoreCase("true")) ? Notification.DEFAULT_LIGHTS : 0;
			// Example: sound "false", vibrate missing and lights "TRUE" give DEFAULT_VIBRATE |
			// DEFAULT_LIGHTS.
			defaults |= (enable_sound == null) ? Notification.DEFAULT_SOUND : 0;
			defaults |= (enable_vibrate == null) ? Notification.DEFAULT_VIBRATE : 0;
			defaults |= (enable_lights == null) ? Notification.DEFAULT_LIGHTS : 0;
			
			int def = getNotificationDefaults(context);
			if (def >= 0)
				defaults = def;

			Intent i = null;
			// A non-empty landing URL takes priority; otherwise json is checked after key, so when
			// both are present the json intent wins.
			if (lurl != null && lurl.length() > 0) {
				i = getIntentForLandingURL(context, lurl);
			} else {
				if (key != null && key.length() > 0) {
					i = getIntentForKey(context, key, value);
				}
				if (json != null && json.length() > 0) {
					i = getIntentForJson(context, json);
				}
			}
			
			if (i == null) {
				if (external_link != null && external_link.length() > 0) {
					i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(external_link));
					// External links get the system download icon unless enable_icon is exactly
					// "true", ignoring case and spaces.
					if (enable_icon == null || enable_icon.trim().equalsIgnoreCase("true") == false) 
						icon = android.R.drawable.stat_sys_download;
				} else {
					i = getIntent(context, link);
				}
			}

	        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

			// A fixed request code 0 with FLAG_UPDATE_CURRENT makes each message update the same
			// pending intent's extras.
			PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification n;
			// Jelly Bean and later build with build(); older versions use getNotification() and
			// set the icon field directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				n = new Notification.Builder(context)
				        .setContentTitle(title)
				        .setContentText(body)
				        .setSmallIcon(icon)
				        .setContentIntent(pi)
				        .build();
			} else
			{
		        n = new Notification.Builder(context).setContentTitle(title).setContentText(body).setContentIntent(pi).getNotification();
		        n.icon = icon;
			}
			
			n.defaults = defaults;
			// Assigned rather than OR-ed, so auto-cancel is the base and alert-once is the only
			// flag added to it.
			n.flags = Notification.FLAG_AUTO_CANCEL;
			if (alert_once != null && alert_once.trim().equalsIgnoreCase("true")) {
				n.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
			}
			
			// Every message uses id 1, so a new push replaces the previous notification instead of
			// stacking.
			int id = 1;
			nm.notify(id, n);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
