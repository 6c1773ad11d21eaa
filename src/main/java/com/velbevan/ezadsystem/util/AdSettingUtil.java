/*
 * Reads and writes the "CommonPreferences" file. Long values go through SettingUtil, while the key
 * test and float values use the file directly.
 */
package com.velbevan.ezadsystem.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralatix.util.SettingUtil;

/**
 * SettingUtil's preferences file ("CommonPreferences"), plus a key test and float values.
 */
public final class AdSettingUtil {
	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences("CommonPreferences", Context.MODE_PRIVATE);
	}

	public static boolean hasKey(Context ctx, String key) {
		return prefs(ctx).contains(key);
	}

	public static long getLong(Context ctx, String key, long defaultValue) {
		return SettingUtil.getLong(ctx, key, defaultValue);
	}

	public static void setLong(Context ctx, String key, long val) {
		SettingUtil.setLong(ctx, key, val);
	}

	public static float getFloat(Context ctx, String key, float defaultValue) {
		return prefs(ctx).getFloat(key, defaultValue);
	}

	public static void setFloat(Context ctx, String key, float val) {
		// A null context is skipped without error. commit writes the value before returning.
		if (ctx != null)
			prefs(ctx).edit().putFloat(key, val).commit();
	}
}
