/*
 * Holds one ad's settings, parsed either from a JSON object or from a database row whose json
 * column carries that JSON, and exposes them as public fields. Missing or malformed keys mostly
 * fall back to field defaults through the small getters. The Cursor constructor throws
 * JSONException when the column is not valid JSON. Static helpers format and parse yyyyMMdd dates
 * and refresh the tm timestamp on ad-server URLs. Instance helpers turn the push fields into
 * Notification defaults and flags, and classify which ads can be queued.
 */
package com.velbevan.ezadsystem;

import android.app.Notification;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;

import com.velbevan.ezadsystem.util.AdUtil;

import java.io.Serializable;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdItem implements Serializable {
	private static final long serialVersionUID = 4290162747881253908L;

	public String cid = "", aid = "", adtype = "", ctv_type = "", ctv_url = "",
			click_url = "", install_url = "", open_url = "", market_url = "",
			intent_url = "";
	public String title = "", desc = "", optout_desc = "";
	public boolean open_external = false;
	public String act_nm = "";
	/**
	 * After construction this is never null: an empty list when act_param is missing, otherwise
	 * maps with key and val entries.
	 */
	public ArrayList act_param = null;
	public String act_flags = "";
	public int fadeout_sec = 10;
	public String fadeout_event = "";

	public boolean push_lights = true, push_vibrate = true, push_sound = true,
			push_ongoing = false;

	public int push_icon = 0;

	public String attach_image = "", attach_icon = "";

	/**
	 * Stays null when target.area is missing or fails to parse.
	 */
	public ArrayList target;

	/**
	 * Null when exp is missing or not in yyyyMMdd form.
	 */
	public Date exp;

	public String ad_cmd = "";
	public long reg_date = 0;

	/**
	 * The Cursor constructor overwrites this with the column text as stored.
	 */
	public String jsonString;

	public String task_key = "default_key";

	public double bubble_aspect_ratio = 3.4, bubble_width_ratio = 0.9,
			dialog_aspect_ratio = 3.4, wall_width_ratio = 1.0,
			wall_height_ratio = 1.0;

	public boolean bubble_hide_at_start = false, wall_hide_at_start = false,
			native_hide_at_start = false, dialog_hide_at_start = false;

	public int dialog_color = 0xff74b243;

	public boolean dialog_ok_button_left = false, dialog_enable_content_click = false;

	public int list_item_at_start = 0, list_item_count_per_imp = 20;
	
	public double list_imp_position = 0.5;

	/**
	 * Parses the row's json column, then keeps its text and reg_date; a missing reg_date column
	 * leaves 0. An empty or invalid json column throws JSONException from the JSONObject
	 * constructor.
	 */
	AdItem(Cursor cursor) throws JSONException {
		this(new JSONObject(getCursorString(cursor, "json")));

		jsonString = getCursorString(cursor, "json");

		try {
			reg_date = cursor
					.getLong(cursor.getColumnIndex("reg_date"));
		} catch (Exception e) {
		}
	}

	AdItem(JSONObject jsonObj) {
		jsonString = jsonObj.toString();

		cid = getString(jsonObj, "cid");
		aid = getString(jsonObj, "aid");
		adtype = getString(jsonObj, "adtype");
		ctv_type = getString(jsonObj, "ctv_type");
		ctv_url = getString(jsonObj, "ctv_url");
		click_url = getString(jsonObj, "click_url");
		market_url = getString(jsonObj, "market_url");
		intent_url = getString(jsonObj, "intent_url");
		install_url = getString(jsonObj, "install_url");
		open_url = getString(jsonObj, "open_url");
		title = getString(jsonObj, "title");
		desc = getString(jsonObj, "desc");
		exp = AdItem.convertStringToDate(getString(jsonObj, "exp"));
		optout_desc = getString(jsonObj, "optout_desc");
		// Only a case-insensitive "true" enables this; a missing key gives false.
		open_external = getString(jsonObj, "open_external").equalsIgnoreCase(
				"true") ? true : false;

		try {
			target = AdTargetParser.parseAreas(cid,
					jsonObj.getJSONObject("target").getJSONArray("area"));
		} catch (Exception e) {
		}

		act_nm = getString(jsonObj, "act_nm");
		act_flags = getString(jsonObj, "act_flags");
		
		// An absent flag list defaults to single-top.
		if(act_flags.length() == 0)
			act_flags = "FLAG_ACTIVITY_SINGLE_TOP";
		
		try {
			// The list is created before the lookup, so a missing act_param leaves it empty;
			// elements lacking key or val are skipped.
			act_param = new ArrayList();
			JSONArray arr = jsonObj.getJSONArray("act_param");

			for (int i = 0; i < arr.length(); i++) {
				try {
					JSONObject subObj = arr.getJSONObject(i);
					Map pairs = new HashMap();
					pairs.put("key", subObj.getString("key"));
					pairs.put("val", subObj.getString("val"));
					act_param.add(pairs);
				} catch (Exception e2) {
				}
			}
		} catch (Exception e2) {
		}

		fadeout_sec = (int) getLong(jsonObj, "fadeout_sec", 10);
		fadeout_event = getString(jsonObj, "fadeout_event");

		// Lights, vibrate and sound stay on unless the value is "false" in any case; ongoing is on
		// only for "true".
		push_lights = !getString(jsonObj, "push_lights").equalsIgnoreCase(
				"false");
		push_vibrate = !getString(jsonObj, "push_vibrate").equalsIgnoreCase(
				"false");
		push_sound = !getString(jsonObj, "push_sound")
				.equalsIgnoreCase("false");
		push_ongoing = getString(jsonObj, "push_ongoing").equalsIgnoreCase(
				"true");

		push_icon = AdUtil.getJsonInt(jsonObj, "push_icon");

		attach_image = getString(jsonObj, "attach_image");
		attach_icon = getString(jsonObj, "attach_icon");

		ad_cmd = getString(jsonObj, "ad_cmd");

		bubble_aspect_ratio = getDouble(jsonObj, "bubble_aspect_ratio", 3.4);
		bubble_width_ratio = getDouble(jsonObj, "bubble_width_ratio", 0.9);

		dialog_aspect_ratio = getDouble(jsonObj, "dialog_aspect_ratio", 3.4);

		wall_width_ratio = getDouble(jsonObj, "wall_width_ratio", 1.0);
		wall_height_ratio = getDouble(jsonObj, "wall_height_ratio", 1.0);

		// Hide flags are numeric: any non-zero value means true, and a missing key means false.
		bubble_hide_at_start = getLong(jsonObj, "bubble_hide_at_start", 0) == 0 ? false
				: true;
		wall_hide_at_start = getLong(jsonObj, "wall_hide_at_start", 0) == 0 ? false
				: true;

		native_hide_at_start = getLong(jsonObj, "native_hide_at_start", 0) == 0 ? false
				: true;
		
		dialog_hide_at_start = getLong(jsonObj, "dialog_hide_at_start", 0) == 0 ? false
				: true;

		String dialogColor = getString(jsonObj, "dialog_color");

		// Color.parseColor throws on an unrecognised string, and nothing here catches it.
		if (dialogColor.length() > 0)
			dialog_color = Color.parseColor(dialogColor);

		dialog_ok_button_left = getLong(jsonObj, "dialog_ok_button_left", 0) == 0 ? false
				: true;
		dialog_enable_content_click = getLong(jsonObj,
				"dialog_enable_content_click", 0) == 0 ? false : true;
		
		list_item_at_start = (int)getLong(jsonObj, "list_item_at_start", 0);

		list_item_count_per_imp = (int)getLong(jsonObj, "list_item_count_per_imp", 20);
		
		list_imp_position = getDouble(jsonObj, "list_imp_position", 0.5);
	}

	/**
	 * Reads the value as a string and then parses it, so both 1.5 and "1.5" work; a missing or
	 * unparsable value yields defval.
	 */
	private double getDouble(JSONObject jsonObj, String name, double defval) {
		double doubleVal = defval;

		try {
			String val = jsonObj.getString(name);
			doubleVal = Double.parseDouble(val);
		} catch (Exception e) {

		}

		return doubleVal;
	}

	/**
	 * A missing or non-numeric value yields defval.
	 */
	private long getLong(JSONObject jsonObj, String name, long defval) {
		long longVal = defval;

		try {
			longVal = jsonObj.getLong(name);
		} catch (Exception e) {

		}

		return longVal;
	}

	private static String getCursorString(Cursor cursor, String name) {
		String val = "";

		try {
			val = cursor.getString(cursor.getColumnIndex(name));
		} catch (Exception e) {
		}

		return val;
	}

	/**
	 * Missing keys give the empty string, so callers can use equalsIgnoreCase and length without
	 * null checks.
	 */
	private String getString(JSONObject jsonObj, String name) {
		String val = "";

		try {
			val = jsonObj.getString(name);

			if (val == null)
				val = "";
		} catch (Exception e) {
		}

		return val;
	}

	/**
	 * A null date makes format throw and yields the empty string.
	 */
	public static String convertDateToString(Date date) {
		String sdate = "";
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd",
					Locale.ENGLISH);
			sdate = formatter.format(date);
		} catch (Exception e) {
		}
		return sdate;
	}

	/**
	 * Returns null when the text does not parse as yyyyMMdd, including when the key was missing.
	 */
	public static Date convertStringToDate(String sdate) {
		Date date = null;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd",
					Locale.ENGLISH);
			date = formatter.parse(sdate);
		} catch (Exception e) {
		}
		return date;
	}

	/**
	 * For ad-server hosts, rebuilds the query. Each value is re-encoded as UTF-8, empty-name and
	 * old tm parameters are dropped, and tm is appended with the current yyyyMMddHHmmss time, so
	 * ?a=1&tm=5 becomes ?a=1&tm= followed by the current time. Other hosts, and URLs whose missing
	 * host or query makes the code throw, come back unchanged.
	 */
	public static String updateURLParam(String urlStr) {
		try {
			final Uri u = Uri.parse(urlStr);

			if (u.getHost().toLowerCase(Locale.ENGLISH)
					.contains("adserver.example")) {
				String newUrl = urlStr.substring(0, urlStr.indexOf('?') + 1);
				// getQuery returns decoded text, so each value is percent-encoded again when
				// appended.
				String[] param = u.getQuery().split("&");

				for (int i = 0; i < param.length; i++) {
					try {
						String[] nval = param[i].split("=", 2);
						String val = nval.length > 1 ? nval[1] : "";

						if (nval[0].equalsIgnoreCase("tm") || nval[0].length() == 0)
							continue;

						newUrl += String.format("%s=%s&", nval[0],
								URLEncoder.encode(val, "UTF-8"));
					} catch (Exception e2) {
					}
				}

				try {
					String curTm = new SimpleDateFormat(
							"yyyyMMddHHmmss", Locale.ENGLISH).format(new java.util.Date());
					newUrl += String.format("%s=%s", "tm",
							URLEncoder.encode(curTm, "UTF-8"));
				} catch (Exception e1) {
				}

				return newUrl;
			}
		} catch (Exception e) {
		}

		return urlStr;
	}

	/**
	 * Builds the Notification defaults bitmask from the enabled push options.
	 */
	public int getNotificationDefaults() {
		int f = 0;

		if (push_lights)
			f |= Notification.DEFAULT_LIGHTS;

		if (push_sound)
			f |= Notification.DEFAULT_SOUND;

		if (push_vibrate)
			f |= Notification.DEFAULT_VIBRATE;

		return f;
	}

	/**
	 * Every push is alert-once and auto-cancel; ongoing adds FLAG_ONGOING_EVENT.
	 */
	public int getNotificationFlags() {
		return push_ongoing ? Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE
				| Notification.FLAG_AUTO_CANCEL : Notification.FLAG_ONLY_ALERT_ONCE
				| Notification.FLAG_AUTO_CANCEL;
	}

	/**
	 * True for the bubble, wall and dialog ad types and for the ez_store, show_optin and
	 * update_info commands, compared without case.
	 */
	public boolean isQueueableCmd() {
		if (adtype.equalsIgnoreCase("bubble")
				|| adtype.equalsIgnoreCase("wall")
				|| adtype.equalsIgnoreCase("dialog")
				|| ad_cmd.equalsIgnoreCase("ez_store")
				|| ad_cmd.equalsIgnoreCase("show_optin")
				|| ad_cmd.equalsIgnoreCase("update_info"))
			return true;

		return false;
	}
}
