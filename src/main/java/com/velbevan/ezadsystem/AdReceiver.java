/*
 * Starts the AdManager singleton and relays system and timer broadcasts to it. Each of the two
 * timer actions and the package events initializes the manager if it is not running and then posts
 * a named notification through AdNotiCenter. A package event carries the installed package name as
 * its payload.
 */
package com.velbevan.ezadsystem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final public class AdReceiver extends BroadcastReceiver
{
	public static final String TIMER_ACTION = "com.velbevan.ezadsystem.intent.action.TIMER_FIRED";
	public static final String TIMER_ACTION_LOOKUP = "com.velbevan.ezadsystem.intent.action.TIMER_FIRED_LOOKUP";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Common.debug_log(intent.getAction() + ", " + context.getApplicationContext() + ", " + context.getPackageName());

		if (intent.getAction().equals("android.intent.action.USER_PRESENT"))
		{
			// Unlocking only starts the manager if it is not running yet; nothing is posted.
			if (AdManager.getInstance().isInitialized()) return;

			AdManager.getInstance().initialize(context);
		}
		else if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED"))
		{
			// Start after a random delay of 1 to 20 seconds
			AdManager.startDelayed(context, 1000 * ((int)(Math.random() * 20.0D) + 1));
		}
		else if (intent.getAction().equals(TIMER_ACTION))
		{
			if (!(AdManager.getInstance().isInitialized()))
			{
				AdManager.getInstance().initialize(context);
			}

			com.velbevan.ezadsystem.util.AdNotiCenter.instance().post("NOTI_TIMER_FIRED", null);
		}
		else if (intent.getAction().equals("com.velbevan.ezadsystem.intent.action.TIMER_FIRED_LOOKUP"))
		{
			if (!(AdManager.getInstance().isInitialized()))
			{
				AdManager.getInstance().initialize(context);
			}

			com.velbevan.ezadsystem.util.AdNotiCenter.instance().post("NOTI_TIMER_CHECK_LOOKUP", null);
		}
		else if ((intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) || (intent.getAction().equals("android.intent.action.PACKAGE_INSTALL")))
		{
			if (!AdManager.getInstance().isInitialized())
			{
				AdManager.getInstance().initialize(context);
			}

			// A package broadcast without data means the manifest filter lacks the package scheme,
			// so a warning is logged and nothing is posted.
			if (intent.getData() == null)
			{
				android.util.Log.w(Common.logTag(), "Missing <data android:scheme=\"package\"/> at AndroidManifest.xml");
			}
			else
			{
				try
				{
					// For a package: data URI, the scheme-specific part is the package name
					// itself.
					String bundleId = intent.getData().getSchemeSpecificPart();

					com.velbevan.ezadsystem.util.AdNotiCenter.instance().post("NOTI_PACKAGE_ADDED", bundleId);
				}
				catch (Exception e)
				{
					android.util.Log.w(Common.logTag(), e.getMessage());
				}
			}
		}
	}
}
