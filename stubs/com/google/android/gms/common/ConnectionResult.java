// Stand-in for Google Play services' ConnectionResult (com.google.android.gms:play-services-base),
// which no registry here serves: only the members the project calls.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;

	/** The stand-in never fails to connect. */
	public int getErrorCode() {
		return SERVICE_MISSING;
	}

	public boolean hasResolution() {
		return false;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		throw new IntentSender.SendIntentException("no resolution");
	}
}
