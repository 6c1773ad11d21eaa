// Stand-in for Google Play services' GooglePlayServicesUtil: the services report themselves available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
	private GooglePlayServicesUtil() {
	}

	/**
	 * Always SUCCESS, unlike Google Play services, which checks the device.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static String getErrorString(int errorCode) {
		return errorCode == ConnectionResult.SUCCESS ? "SUCCESS" : "SERVICE_MISSING";
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage(getErrorString(errorCode)).create();
	}
}
