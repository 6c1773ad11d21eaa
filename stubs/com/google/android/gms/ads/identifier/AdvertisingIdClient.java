// Stand-in for Google Play services' AdvertisingIdClient (play-services-ads-identifier): there is no
// advertising id provider here, so asking for the id reports that none is available.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {
	public static class Info {
		public String getId() {
			return null;
		}
	}

	public static Info getAdvertisingIdInfo(Context context)
			throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
	}
}
