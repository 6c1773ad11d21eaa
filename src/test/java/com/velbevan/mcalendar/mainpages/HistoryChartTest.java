/*
 * Feeds the data layer three period beginnings and one pill day, then checks the views built on
 * them. HistoryFragment and ChartFragment are each hosted in their own bare FragmentActivity. The
 * history test expects newest-first rows with cycle lengths and a long-press delete. The chart
 * test expects the per-month values of 2024.
 */
package com.velbevan.mcalendar.mainpages;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.velbevan.mcalendar.R;
import com.velbevan.mcalendar.data.CalendarAdapter;
import com.velbevan.mcalendar.data.DayUtil;
import com.velbevan.mcalendar.data.TestData;
import com.velbevan.mcalendar.data.day.PillDay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HistoryChartTest {
	CalendarAdapter _ca = CalendarAdapter.instance();

	@Before
	public void setUp() {
		TestData.restart(RuntimeEnvironment.getApplication());
		// The gaps are 28 days (Jan 5 to Feb 2) and 29 days (Feb 2 to Mar 2, since 2024 is a leap
		// year).
		_ca.addMensBeginDay(DayUtil.dateWithNumber(20240105));
		_ca.addMensBeginDay(DayUtil.dateWithNumber(20240202));
		_ca.addMensBeginDay(DayUtil.dateWithNumber(20240302));
		// The only pill day falls in February, which the chart test looks for.
		_ca.addDay(DayUtil.dateWithNumber(20240210), new PillDay());
	}

	private <T extends Fragment> T host(T fragment) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		ShadowLooper.idleMainLooper();
		return fragment;
	}

	@Test
	public void historyListsNewestFirstAndDeletes() {
		HistoryFragment history = host(new HistoryFragment());
		ListView list = history._listView;
		// Without a layout pass the ListView creates no row views, and getChildAt would return
		// null.
		list.layout(0, 0, 480, 800);
		assertEquals(3, list.getCount());
		TextView date = (TextView) list.getChildAt(0).findViewById(R.id.mens_list_text_date);
		// Row 0 is the newest beginning, Mar 2.
		assertEquals(DayUtil.toStringLocale(DayUtil.dateWithNumber(20240302)), date.getText().toString());
		TextView cycle = (TextView) list.getChildAt(1).findViewById(R.id.mens_list_text_period);
		// Row 1 is the Feb 2 period, and its cycle runs 29 days to Mar 2.
		assertEquals("29 days", cycle.getText().toString());

		// long press on the oldest row, confirm
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the deletion and the list refresh posted after the confirm run.
		ShadowLooper.idleMainLooper();
		assertEquals(2, list.getCount());
		// getPeriods is oldest first, so once Jan 5 is gone its first entry is Feb 2.
		assertEquals(20240202, DayUtil.number(_ca.getPeriods().get(0).beginDay));
	}

	@Test
	public void chartShowsTheYearsValues() {
		ChartFragment chart = host(new ChartFragment());
		// The year is set directly, and refresh rebuilds the label and values for it.
		chart._year = 2024;
		chart.refresh();
		assertEquals("2024", chart._yearText.getText().toString());
		// Series 3 is expected to hold 1 only at index 1, the zero-based month of the Feb 10 pill
		// day.
		assertEquals(Arrays.asList(0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0), chart._values.get(3));
		assertEquals(4, (int) chart._values.get(1).get(0));
	}
}
