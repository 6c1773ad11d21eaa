package com.velbevan.ezadsystem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store/bye page from the server's {"ad":{"html":..., "items":[{sid, pid, install_url}]}}. It is
 * also the popup data AdActivity shows.
 */
class StoreItems {
	String html;
	String taskKey = "default_key";
	ArrayList<StoreSubItem> subItems = new ArrayList<StoreSubItem>();

	StoreItems(JSONObject json) throws JSONException {
		html = json.getString("html");
		JSONArray items = json.optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject o = items.getJSONObject(i);
			StoreSubItem sub = new StoreSubItem();
			sub.sid = o.optString("sid");
			sub.pid = o.optString("pid");
			sub.install_url = o.optString("install_url");
			subItems.add(sub);
		}
	}
}
