/*
 * Tests CalendarAdapter on real SQLite files in Robolectric: storing periods, predicting the next
 * period and fertile days, the averaging setting, a JSON round trip, and moving an older encrypted
 * event database over. start() resets the singleton through TestData and reloads it from disk, so
 * any files or settings a test prepares must be written before it is called. Dates are built
 * relative to a normalized today and compared by DayUtil.number.
 */
package com.velbevan.mcalendar.data;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import com.bralatix.util.SettingUtil;
import com.velbevan.mcalendar.data.day.*;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalendarDataTest {
	private Application app;
	private CalendarAdapter ca;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	private void start() {
		ca = TestData.restart(app);
	}

	/**
	 * Normalizing today first keeps every shifted day on a whole-day boundary, so numbers compare
	 * across calls.
	 */
	private static Calendar daysFromToday(int days) {
		Calendar today = new GregorianCalendar();
		DayUtil.nomalize(today);
		return DayUtil.nextDay(today, days);
	}

	/**
	 * Matches the exact class only, so a subclass does not count; a null list gives false.
	 */
	private static boolean has(ArrayList<Day> days, Class<?> type) {
		if (days != null)
			for (Day d : days)
				if (d.getClass() == type)
					return true;
		return false;
	}

	@Test
	public void periodsAreStoredAndPredicted() {
		start();
		assertTrue(ca.addMensBeginDay(daysFromToday(-50)));
		// Begins 50 and 22 days ago are 28 days apart, which sets the cycle used below.
		assertTrue(ca.addMensBeginDay(daysFromToday(-22)));
		assertTrue(ca.addMensEndDay(daysFromToday(-18), true));

		// A separate manager on "period.db" reads back what the adapter stored; the list is in
		// date order, so index 1 is the later period.
		PeriodDBManager db = new PeriodDBManager(app, "period.db");
		db.sync();
		ArrayList<DaySection> stored = db.getList();
		assertEquals(2, stored.size());
		assertEquals(DayUtil.number(daysFromToday(-22)), DayUtil.number(stored.get(1).beginDay));
		assertEquals(DayUtil.number(daysFromToday(-18)), DayUtil.number(stored.get(1).endDay));

		// 28-day cycle: next period in 6 days, ovulation 14 days before it, fertile window of 6 days from ovulation - 3
		assertEquals(DayUtil.number(daysFromToday(6)), DayUtil.number(ca.nextMensPredictionDay(null, null, null)));
		// Worked numbers: -22 + 28 = 6 for the next period, 6 - 14 = -8 for ovulation, and a
		// window from -11 through -6.
		assertTrue(has(ca.dayEventsForDate(daysFromToday(6), false), MensPredictionDay.class));
		assertTrue(has(ca.dayEventsForDate(daysFromToday(-8), false), OvulationDay.class));
		assertTrue(has(ca.dayEventsForDate(daysFromToday(-11), false), AvailableBeginDay.class));
		assertTrue(has(ca.dayEventsForDate(daysFromToday(-6), false), AvailableEndDay.class));
		// The flag is true here; day -21 lies inside the stored period from -22 to -18.
		assertTrue(has(ca.dayEventsForDate(daysFromToday(-21), true), MensDay.class));
		// Day -5 falls one day after the window ends at -6.
		assertFalse(has(ca.dayEventsForDate(daysFromToday(-5), false), AvailableDay.class));
	}

	@Test
	public void averagingTermDecidesThePredictedCycle() {
		start();
		// Begins at -80, -52 and -20 give gaps of 28 and 32 days.
		ca.addMensBeginDay(daysFromToday(-80));
		ca.addMensBeginDay(daysFromToday(-52));
		ca.addMensBeginDay(daysFromToday(-20));
		// settings screen stores list choices as strings
		SettingUtil.setString(app, "key_mens_period", "25");
		SettingUtil.setString(app, "key_mens_term_for_average", "0");
		// A one-element array works as an out-parameter that receives the cycle length used.
		Integer[] average = { 0 };
		// With "0" the set period of 25 days is used: -20 + 25 = 5.
		assertEquals(DayUtil.number(daysFromToday(5)), DayUtil.number(ca.nextMensPredictionDay(average, null, null)));
		assertEquals(25, (int) average[0]);

		SettingUtil.setString(app, "key_mens_term_for_average", "1");
		// With "1" the cycle is 30, the mean of the gaps 28 and 32, so -20 + 30 = 10.
		assertEquals(DayUtil.number(daysFromToday(10)), DayUtil.number(ca.nextMensPredictionDay(average, null, null)));
		assertEquals(30, (int) average[0]);
	}

	@Test
	public void jsonExportAndImportRoundTrip() throws Exception {
		start();
		ca.addMensBeginDay(daysFromToday(-30));
		ca.addLoveDay(daysFromToday(-10));
		MemoDay memo = new MemoDay();
		memo.memo = "headache";
		ca.addDay(daysFromToday(-9), memo);
		String json = ca.toJson();

		ca.deleteAll();
		assertEquals(0, ca.getCountPeriods() + ca.getCountEvents());
		// With no periods or events, toJson returns null instead of an empty object.
		assertNull(ca.toJson());

		ca.fromJson(new JSONObject(json));
		assertEquals(1, ca.getCountPeriods());
		// The love day and the memo are events; the period begin counts only as a period.
		assertEquals(2, ca.getCountEvents());
		// the events table has its unique (date, type) index
		assertEquals(1, android.database.DatabaseUtils.longForQuery(ca.getEventsManager().getReadableDatabase(),
				"Select count(*) From sqlite_master Where name='i_date_type'", null));
		assertNotNull(ca.findDay(daysFromToday(-10), LoveDay.class));
		assertEquals("headache", ca.findDay(daysFromToday(-9), MemoDay.class).memo);
		// a period overlapping an existing one is not imported twice
		ca.fromJson(new JSONObject(json));
		assertEquals(1, ca.getCountPeriods());
	}

	/**
	 * Produces rows in the old stored form: AES in ECB mode with PKCS5 padding, keyed by the
	 * 16-byte MD5 of the passcode, then Base64 with no line breaks.
	 */
	private static String encrypt(String key, String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES"));
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	@Test
	public void oldEventDatabaseIsMigratedWithItsEncryptedRows() throws Exception {
		// The passcode must be stored before start(), because the move of the old rows decrypts
		// them with it.
		SettingUtil.setString(app, "key_security_password", "1234");
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("event.db"), null);
		old.execSQL("Create Table [event]([date] String, [type] String, [memo] String)");
		// Version 1 with the old three-text-column table marks this as the database to be moved.
		old.setVersion(1);
		String day1 = Integer.toString(DayUtil.number(daysFromToday(-3)));
		String day2 = Integer.toString(DayUtil.number(daysFromToday(-2)));
		String day3 = Integer.toString(DayUtil.number(daysFromToday(-1)));
		// Three rows: one encrypted with the stored passcode, one in plain text, and one encrypted
		// with a different key.
		insert(old, encrypt("1234", day1), encrypt("1234", MemoDay.class.getName()), encrypt("1234", "secret"));
		insert(old, day2, LoveDay.class.getName(), "");
		insert(old, encrypt("4321", day3), encrypt("4321", PillDay.class.getName()), "");
		old.close();

		start();
		assertEquals("secret", ca.findDay(daysFromToday(-3), MemoDay.class).memo);
		assertNotNull(ca.findDay(daysFromToday(-2), LoveDay.class));
		// The row under the wrong key cannot be decrypted, so it does not arrive.
		assertNull(ca.findDay(daysFromToday(-1), PillDay.class));
		// count(null) counts all rows: the two rows that could be read are in the new file, and
		// the old file is empty.
		assertEquals(2, new EventDBManager(app, "event2.db").count(null));
		assertEquals(0, new EventDBManager(app, "event.db").count(null));
	}

	private static void insert(SQLiteDatabase db, String date, String type, String memo) {
		ContentValues values = new ContentValues();
		values.put("date", date);
		values.put("type", type);
		values.put("memo", memo);
		db.insert("[event]", null, values);
	}
}
