/*
 * Reads and writes single string and long values in one private preferences file named
 * CommonPreferences. When the key is absent, getters return the given default, or an empty string
 * for the two-argument getString. Setters do nothing for a null context and write with commit(),
 * so the value is stored when they return.
 */
package com.bralatix.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingUtil {
	public static String getString(Context ctx, String key) {
		SharedPreferences settings = ctx.getSharedPreferences("CommonPreferences", Context.MODE_PRIVATE);
		if (settings.contains(key)) {
			return settings.getString(key, "");
		} else {
			return "";
		}
	}
	
	public static long getLong(Context ctx, String key, long defaultValue) {
		SharedPreferences settings = ctx.getSharedPreferences("CommonPreferences", Context.MODE_PRIVATE);
		if (settings.contains(key)) {
			// getLong throws ClassCastException if the key holds a value of another type, such as
			// a string.
			return settings.getLong(key, defaultValue);
		} else {
			return defaultValue;
		}
	}
	
	public static String getString(Context ctx, String key, String defaultValue) {
		SharedPreferences settings = ctx.getSharedPreferences("CommonPreferences", Context.MODE_PRIVATE);
		if (settings.contains(key)) {
			return settings.getString(key, defaultValue);
		} else {
			return defaultValue;
		}
	}
	
	public static void setLong(Context ctx, String key, long val) {
		if (ctx != null) {
			SharedPreferences settings = ctx.getSharedPreferences("CommonPreferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong(key, val);
			editor.commit();
		}
	}
	
	public static void setString(Context ctx, String key, String val) {
		if (ctx != null) {
			SharedPreferences settings = ctx.getSharedPreferences("CommonPreferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(key, val);
			editor.commit();
		}
	}
}
