/*
 * Tracks the device position through static state shared by the whole process. GetDeviceLocation
 * registers one shared listener with the best enabled provider. Each fix writes the latitude and
 * longitude as strings into public static fields, then starts a background geocoder lookup that
 * stores the postal code. GpsTraceStop unregisters that listener, and the geocoder uses the
 * context passed to the most recent GetDeviceLocation call.
 */
package com.dorretec.android.network;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class traceGPS {

	private static Context mContext;
	private static boolean mDebug = false;

	private static LocationManager mLocationManager = null;
	public static String m_strlatitude = "";
	public static String m_strlongitude = "";
	public static String mUzipcode = "";

	private static LocationListener mListener = new LocationListener() {
		public void onLocationChanged(Location location) {

			if (location != null) {
				// %f uses the default locale and six decimals, so 37.5 becomes "37.500000", or
				// "37,500000" in a locale that uses a comma as the decimal separator.
				m_strlatitude = String.format("%f", location.getLatitude());
				m_strlongitude = String.format("%f", location.getLongitude());
				if (mDebug) {
					Log.i("ADSDK", "get onLocationChanged() m_strlatitude : "
							+ m_strlatitude + ", m_strlongitude : " + m_strlongitude);
				}
			} else {
				// A null fix clears both coordinates, but mUzipcode keeps its last looked-up
				// value.
				m_strlatitude = "";
				m_strlongitude = "";

			}
			if (location != null) {
				getPostNumber(location.getLatitude(), location.getLongitude());
			}
			if (mDebug) {
				Log.i("ADSDK", "post number : " + mUzipcode);
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Does nothing if GetDeviceLocation has never created the manager.
	 */
	public static void GpsTraceStop() {
		if (mLocationManager != null)
			mLocationManager.removeUpdates(mListener);
	}

	public static void GetDeviceLocation(Context context, boolean debug) {
		mDebug = debug;
		if (mDebug) {
			Log.i("ADSDK", " in GetDeviceLocation : " + "mLocationManager - "
					+ mLocationManager);
		}
		mContext = context;
		// The manager is created once and reused, so each later call registers the same listener
		// again with the possibly different best provider.
		if (mLocationManager == null)
			mLocationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
		mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		try {
			// Asks for updates at most every 1000 ms or 1 metre of movement; any exception is
			// swallowed, so tracking silently does not start.
			mLocationManager.requestLocationUpdates(
					mLocationManager.getBestProvider(new Criteria(), true),
					1000, 1.0f, mListener);

		} catch (Exception e) {

		}
	}

	// Looks up the postal code for the position in the background
	private static void getPostNumber(final double lat, final double longi) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Geocoder geoCoder = new Geocoder(mContext, Locale.getDefault());
				if (geoCoder != null) {
					List<Address> addresses;
					try {
						// Asks for at most one address, and only a non-null postal code replaces
						// mUzipcode, with hyphens removed, so "123-4567" becomes "1234567".
						addresses = geoCoder.getFromLocation(lat, longi, 1);
						if (addresses != null && !addresses.isEmpty()) {
							Address address = addresses.get(0);
							if (address.getPostalCode() != null)
								mUzipcode = address.getPostalCode().replace("-",
										"");
						}
					} catch (IOException e) {
						if (mDebug) {
							Log.e("ADSDK", "get postnumber fail : " + e.toString());
						}
					}

				}
			}
		}).start();
	}
}
