/*
 * Typed reads over "CommonPreferences" that accept a value stored as a string or as its own type
 * and fall back to a default when the key is missing or the value cannot be parsed; writes go
 * through SettingUtil.
 */
package com.velbevan.mcalendar.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralatix.util.SettingUtil;

/**
 * The app's settings, in the "CommonPreferences" file that SettingUtil and the backup agent use.
 * The settings screen stores list choices as strings, so the numeric getters read strings too.
 */
public class Setting {
	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences("CommonPreferences", Context.MODE_PRIVATE);
	}

	private static Object get(Context ctx, String key) {
		// getAll returns the stored object whatever its type, so callers can branch on it instead
		// of hitting a ClassCastException from a typed getter.
		return prefs(ctx).getAll().get(key);
	}

	public static long getLong(Context ctx, String key) {
		return getLong(ctx, key, 0);
	}

	public static long getLong(Context ctx, String key, long def) {
		Object value = get(ctx, key);
		try {
			if (value instanceof Number)
				return ((Number) value).longValue();
			if (value instanceof String)
				return Long.parseLong(((String) value).trim());
		} catch (NumberFormatException e) {
		}
		return def;
	}

	public static int getInt(Context ctx, String key, int def) {
		// The long is cast to int, so stored values outside the int range wrap around.
		return (int) getLong(ctx, key, def);
	}

	public static void setLong(Context ctx, String key, long val) {
		SettingUtil.setLong(ctx, key, val);
	}

	public static String getString(Context ctx, String key) {
		return getString(ctx, key, "");
	}

	public static String getString(Context ctx, String key, String def) {
		Object value = get(ctx, key);
		return value == null ? def : value.toString();
	}

	public static boolean getBoolean(Context ctx, String key, boolean def) {
		Object value = get(ctx, key);
		if (value instanceof Boolean)
			return (Boolean) value;
		// Only "true" in any case gives true from a string; a stored type that is neither Boolean
		// nor String gives def.
		return value instanceof String ? Boolean.parseBoolean((String) value) : def;
	}

	/**
	 * Seeds the defaults of the settings screen on first run.
	 */
	public static void upgrade(Context ctx) {
		String[][] defaults = { { "key_mens_period", "28" }, { "key_mens_duration", "4" }, { "key_mens_term_for_average", "1" } };
		SharedPreferences.Editor editor = prefs(ctx).edit();
		for (String[] entry : defaults)
			if (!prefs(ctx).contains(entry[0]))
				editor.putString(entry[0], entry[1]);
		editor.commit();
	}
}
