package com.velbevan.ezadsystem.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bralatix.util.ImageUtil;
import com.bralatix.util.Util;

import org.json.JSONObject;

/**
 * The ad system's helpers: most hand on to com.bralatix.util.
 */
public final class AdUtil {
	public static int DP2PX(Context context, int dp) {
		return Util.DP2PX(context, dp);
	}

	/**
	 * Also from a context that is not an activity (the ad system opens from the application's).
	 */
	public static void openNativeBrowser(Context context, String url) {
		Util.openNativeBrowser(context instanceof Activity ? context : new ContextWrapper(context) {
			@Override
			public void startActivity(Intent intent) {
				super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		}, url);
	}

	public static Drawable getShape(float r, int color, int borderSize, int borderColor) {
		return ImageUtil.getShape(r, color, borderSize, borderColor);
	}

	public static void removeView(View v) {
		Util.removeView(v);
	}

	public static String getDeviceId(Context context) {
		return Util.getDeviceId(context);
	}

	public static boolean isInstalled(Context context, String packageName) {
		return Util.isInstalled(context, packageName);
	}

	/**
	 * The app's label, or its package name when it has none.
	 */
	public static String getAppName(Context context) {
		CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
		return label != null ? label.toString() : context.getPackageName();
	}

	/**
	 * 0 when the key is absent or not a number; "12" and 12 both give 12.
	 */
	public static int getJsonInt(JSONObject json, String name) {
		return json.optInt(name, 0);
	}
}
