/*
 * parseAreas turns the area array into Area objects tagged with the item's cid, which later links
 * an area back to its item. contains measures with Location.distanceBetween in metres,
 * inclusively: with radius 500, a point 500.0 metres away is inside and one at 500.1 is not. A
 * missing lat, lng or radius throws JSONException and fails the whole list.
 */
package com.velbevan.ezadsystem;

import android.location.Location;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Target areas of a push item: "target":{"area":[{"lat":37.5,"lng":127.0,"radius":500}]}, radius
 * in metres.
 */
final class AdTargetParser {
	static final class Area implements Serializable {
		private static final long serialVersionUID = 1L;
		final String cid;
		final double lat, lng, radius;

		Area(String cid, double lat, double lng, double radius) {
			this.cid = cid;
			this.lat = lat;
			this.lng = lng;
			this.radius = radius;
		}

		boolean contains(Location location) {
			float[] distance = new float[1];
			Location.distanceBetween(lat, lng, location.getLatitude(), location.getLongitude(), distance);
			return distance[0] <= radius;
		}
	}

	static ArrayList parseAreas(String cid, JSONArray areas) throws JSONException {
		ArrayList<Area> result = new ArrayList<Area>();
		for (int i = 0; i < areas.length(); i++) {
			JSONObject a = areas.getJSONObject(i);
			result.add(new Area(cid, a.getDouble("lat"), a.getDouble("lng"), a.getDouble("radius")));
		}
		return result;
	}
}
