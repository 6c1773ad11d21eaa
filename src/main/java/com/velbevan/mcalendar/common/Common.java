/*
 * Holds a process-wide Context and the current Activity in static fields so code without a Context
 * can reach them; the Activity is kept only through a WeakReference.
 */
package com.velbevan.mcalendar.common;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.lang.ref.WeakReference;

public class Common {
    static Context _context;
    static WeakReference<Activity> _activity;

    public static boolean isCompactModel() {
    	return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
    }

	public static void setContext(Context c) {
		_context = c;
	}

	public static Context getContext() {
		return _context;
	}

	public static void setActivity(Activity a) {
		_activity = new WeakReference<Activity>(a);
	}

	public static Context getActivity() {
		return _activity.get();
	}
}
