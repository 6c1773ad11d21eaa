/*
 * Tracks coarse device location from the network provider and broadcasts each new fix. The
 * constructor seeds lastLocation from the last known network fix. startUpdates registers this
 * object for periodic updates, onLocationChanged caches each fix and posts it to AdNotiCenter, and
 * stop unregisters it. Permission errors clear the cached fix or return null instead of throwing.
 */
package com.velbevan.ezadsystem;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.velbevan.ezadsystem.util.AdNotiCenter;

final class LocationTracker implements LocationListener {
    /**
     * Base update interval, ten minutes in milliseconds.
     */
    private static final int UPDATE_INTERVAL_MS = 600000;
    private Context context = null;
    private Location lastLocation = null;
    private LocationManager locationManager = null;
    private String provider;

    public LocationTracker(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) this.context.getSystemService("location");
        this.lastLocation = getLastLocation();
    }

    protected void stop() {
        AdNotiCenter.instance().removeObserver(this);
        stopUpdates();
    }

    public void startUpdates() {
        // Any earlier registration is dropped before updates are requested again.
        stopUpdates();
        try {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setAltitudeRequired(false);
            this.provider = "network";
            // Interval of ten minutes, shortened by a random amount of up to one minute
            int interval = UPDATE_INTERVAL_MS - (int) (Math.random() * 60000.0);
            // Updates also need at least 100 metres of movement. For example, a random draw of 0.5
            // gives 600000 - 30000 = 570000 ms.
            this.locationManager.requestLocationUpdates(this.provider, interval, 100.0f, this);
        } catch (SecurityException e) {
            Common.logw(e.getMessage());
            this.lastLocation = null;
        } catch (Exception e) {
            this.lastLocation = null;
        }
    }

    public void stopUpdates() {
        try {
            this.locationManager.removeUpdates(this);
        } catch (Exception e) {
        }
    }

    public Location getLastLocation() {
        try {
            // Returns the cached fix when there is one; otherwise it asks the manager for the last
            // known network fix and does not cache the result.
            return this.lastLocation == null ? this.locationManager.getLastKnownLocation("network") : this.lastLocation;
        } catch (SecurityException e) {
            Common.logw(e.getMessage());
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The fix is cached before it is posted, so observers that call getLastLocation see the
        // new value.
        this.lastLocation = location;
        AdNotiCenter.instance().post("NOTI_LOCATION_CHANGED", location);
        try {
            Common.debug_log("onLocationChanged: " + location.getLatitude() + ", " + location.getLongitude());
        } catch (Exception e) {
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Clearing the cache makes the next getLastLocation fall back to the manager's last known
        // fix.
        this.lastLocation = null;
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
