/*
 * Robolectric tests of the ad data layer. They cover how AdDatabase.parseAdItems turns an "ad"
 * JSON array into AdItems with defaults and flags, storing, finding, marking and deleting rows
 * together with their area targets, and how StoreDatabaseHelper parses and saves store items and
 * marks them clicked. ads wraps item objects in the {"ad":[...]} shape the parsers read.
 */
package com.velbevan.ezadsystem;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import org.robolectric.RuntimeEnvironment;


import java.util.GregorianCalendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdDataTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	private static JSONObject ads(String items) throws Exception {
		return new JSONObject("{\"ad\":[" + items + "]}");
	}

	@Test
	public void adItemTakesKeysAndDefaultsAndFlags() throws Exception {
		// Numbers and booleans arrive as strings and are converted; act_flags mixes case and
		// spaces around the bar.
		AdItem item = (AdItem)AdDatabase.parseAdItems(ads("{\"cid\":\"c1\",\"adtype\":\"dialog\",\"exp\":\"20991231\","
				+ "\"fadeout_sec\":\"3\",\"bubble_width_ratio\":\"0.5\",\"push_sound\":\"false\",\"push_icon\":\"7\","
				+ "\"act_flags\":\"flag_activity_new_task | FLAG_ACTIVITY_CLEAR_TOP\"}")).get(0);
		assertEquals("c1", item.cid);
		// exp "20991231" is read as local midnight on that day; month 11 is December in
		// GregorianCalendar.
		assertEquals(new GregorianCalendar(2099, 11, 31).getTime(), item.exp);
		assertEquals(3, item.fadeout_sec);
		assertEquals(0.5, item.bubble_width_ratio, 0);
		// Keys left out take defaults: aspect ratio 3.4 and push lights on.
		assertEquals(3.4, item.bubble_aspect_ratio, 0);
		assertFalse(item.push_sound);
		assertTrue(item.push_lights);
		assertEquals(7, item.push_icon);
		assertTrue(item.isQueueableCmd());
		AdDatabase db = new AdDatabase(ctx);
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, db.parseFlags(item.act_flags));
		AdItem plain = (AdItem)AdDatabase.parseAdItems(ads("{\"cid\":\"c2\"}")).get(0);
		// With no act_flags the flags come out as FLAG_ACTIVITY_SINGLE_TOP alone.
		assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, db.parseFlags(plain.act_flags));
		assertNull(plain.exp);
		// JSON with no "ad" array gives null rather than an empty list.
		assertNull(AdDatabase.parseAdItems(new JSONObject("{}")));
		String url = AdItem.updateURLParam("http://adserver.example/c?q=a%20b&tm=1");
		// Only the prefix is compared: %20 comes back as +, while the tm value changes from one
		// call to the next.
		assertTrue(url, url.startsWith("http://adserver.example/c?q=a+b&tm="));
	}

	@Test
	public void adDatabaseStoresFindsAndMarks() throws Exception {
		AdDatabase db = new AdDatabase(ctx);
		assertEquals(2, db.insertFromJson(ads("{\"cid\":\"a\",\"aid\":\"com.x\"},{\"cid\":\"p\",\"adtype\":\"push\","
				+ "\"target\":{\"area\":[{\"lat\":37.5,\"lng\":127.0,\"radius\":500}]}}")).size());
		assertEquals("com.x", db.findItemByCid("a").aid);
		// With the last argument true the lookup finds the row only after markClicked.
		assertNull(db.findItem("com.x", "aid", true));
		db.markClicked("a");
		assertEquals("a", db.findItem("com.x", "aid", true).cid);
		// Cids are joined with commas in insertion order.
		assertEquals("a,p", db.joinCids());

		Location here = new Location("network");
		// 0.001 degrees of latitude is about 111 m north of the centre, inside the radius of 500.
		here.setLatitude(37.501);
		here.setLongitude(127.0);
		AdTargetParser.Area area = (AdTargetParser.Area)db.getUnexposedTargets().get(0);
		assertEquals("p", area.cid);
		assertTrue(area.contains(here));
		db.markExposed("p");
		// Once marked exposed, the push item's area is no longer listed.
		assertTrue(db.getUnexposedTargets().isEmpty());
		// The cid is matched with its spaces trimmed.
		assertTrue(db.deleteItem(" a "));
		assertNull(db.findItemByCid("a"));
	}

	@Test
	public void storeDatabaseSavesItemsWithPidAndInstallUrl() throws Exception {
		// Here "ad" is an object holding the html and an items array; only the first item has an
		// install_url.
		StoreItems items = StoreDatabaseHelper.parseAd(new JSONObject("{\"ad\":{\"html\":\"<p>x</p>\",\"items\":["
				+ "{\"sid\":\"s1\",\"pid\":\"com.a\",\"install_url\":\"http://h/i1\"},{\"sid\":\"s2\",\"pid\":\"com.b\"}]}}"));
		StoreDatabaseHelper store = new StoreDatabaseHelper(ctx);
		store.saveItems(items);
		assertEquals("http://h/i1", store.queryItem("com.a", "pid", false).install_url);
		// The item without install_url can't be found by pid.
		assertNull(store.queryItem("com.b", "pid", false));
		// As in AdDatabase, true finds the row only once it is clicked.
		assertNull(store.queryItem("com.a", "pid", true));
		store.markClicked("s1");
		assertEquals("s1", store.queryItem("com.a", "pid", true).sid);
		// An "ad" array instead of an object gives null.
		assertNull(StoreDatabaseHelper.parseAd(new JSONObject("{\"ad\":[]}")));
	}
}
