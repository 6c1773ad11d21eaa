/*
 * Hosts CalendarFragment in a bare FragmentActivity with native graphics to test month browsing
 * and editing a day. The title shows the month as a four-digit year, a dot and a two-digit month.
 * The month pages are child fragments told apart by their "position" argument; here 600 is the
 * current month and 601 the next. iconColor draws a page into a bitmap and samples the corner icon
 * of one cell, so the test can check what was drawn.
 */
package com.velbevan.mcalendar.mainpages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import com.evvevia.nwebview.TestUtil;
import com.velbevan.mcalendar.R;
import com.velbevan.mcalendar.data.CalendarAdapter;
import com.velbevan.mcalendar.data.DayUtil;
import com.velbevan.mcalendar.data.TestData;
import com.velbevan.mcalendar.data.day.MensBeginDay;
import com.velbevan.mcalendar.widget.InputDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarTabTest {
	FragmentActivity _activity;
	CalendarFragment _fragment;

	@Before
	public void setUp() {
		// Resets the calendar data before the fragment reads it.
		TestData.restart(RuntimeEnvironment.getApplication());
		_activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		_fragment = new CalendarFragment();
		// commitNow adds the fragment at once; the idle then runs its posted work, such as setting
		// up the pages.
		_activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, _fragment).commitNow();
		ShadowLooper.idleMainLooper();
	}

	private String title() {
		return ((TextView) _fragment.getView().findViewById(R.id.calendar_title)).getText().toString();
	}

	/**
	 * Calendar.MONTH counts from zero, hence the +1; a result for the fifth month has the form
	 * "YYYY.05".
	 */
	private static String month(int add) {
		Calendar c = new GregorianCalendar();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, add);
		return String.format(Locale.ENGLISH, "%04d.%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
	}

	private void click(int id) {
		_fragment.getView().findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void monthBrowsing() {
		assertEquals(month(0), title());
		// btn_down moves forward a month and btn_up moves back, so two ups from +1 land on -1.
		click(R.id.btn_down);
		assertEquals(month(1), title());
		click(R.id.btn_up);
		click(R.id.btn_up);
		assertEquals(month(-1), title());
		click(R.id.today);
		assertEquals(month(0), title());

		click(R.id.calendar_title);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		DatePicker dp = picker.getDatePicker();
		Calendar target = new GregorianCalendar();
		target.add(Calendar.MONTH, 5);
		// Picks day 1 of the month five months ahead; only the year and the month reach the title.
		dp.updateDate(target.get(Calendar.YEAR), target.get(Calendar.MONTH), 1);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(month(5), title());
	}

	/**
	 * Returns null when no page has that position.
	 */
	private View page(int position) {
		for (Fragment f : _fragment.getChildFragmentManager().getFragments())
			if (f.getArguments().getInt("position") == position)
				return f.getView();
		return null;
	}

	/** Colour at the middle of the corner icon of the cell that shows date on the page. */
	private int iconColor(int position, Calendar date) {
		View view = page(position);
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The page is a 7 by 6 grid of 42 cells; i % 7 is the column and i / 7 the row. The sample
		// point sits (w + h) / 22 + 1 pixels in from the cell's top-left corner, for example 11
		// pixels for cells 100 by 120. Returns 0 if no cell holds the date.
		int w = view.getWidth() / 7, h = view.getHeight() / 6;
		for (int i = 0; i < 42; i++)
			if (DayUtil.compare(_fragment.dateWithIndex(position, i % 7, i / 7, null), date) == 0)
				return bitmap.getPixel(i % 7 * w + (w + h) / 22 + 1, i / 7 * h + (w + h) / 22 + 1);
		return 0;
	}

	@Test
	public void doubleTapEditsDayAndDrawsPrediction() {
		View view = page(600);
		// cell (col 3, row 2) is always a day of this month
		float x = view.getWidth() * 3.5f / 7, y = view.getHeight() * 2.5f / 6;
		long t = SystemClock.uptimeMillis();
		// Two taps 100 ms apart, each held for 50 ms, make one double tap on the same point.
		for (int i = 0; i < 2; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
			t += 100;
		}
		ShadowLooper.idleMainLooper();

		InputDialog editor = (InputDialog) ShadowDialog.getLatestDialog();
		Calendar day = _fragment.dateWithIndex(600, 3, 2, null);
		// The tapped cell becomes the fragment's selected day.
		assertEquals(0, DayUtil.compare(day, _fragment._selectedDay));
		View decor = editor.getWindow().getDecorView();
		((CheckBox) TestUtil.find(decor, "Period begins")).setChecked(true);
		TestUtil.find(decor, "Save").performClick();
		ShadowLooper.idleMainLooper();

		assertTrue(CalendarAdapter.instance().findMember(day, MensBeginDay.class));
		Calendar next = CalendarAdapter.instance().nextMensPredictionDay(null, null, null);
		// With a single period there are no gaps to average, and the prediction lands 28 days
		// after its begin.
		assertEquals(28, DayUtil.dayLength(day, next));
		// the red period icon on the day, the pink prediction icon 28 days later (next page)
		assertEquals(0xFFDC1E3C, iconColor(600, day));
		assertEquals(0xFFFF96B4, iconColor(601, next));
	}
}
