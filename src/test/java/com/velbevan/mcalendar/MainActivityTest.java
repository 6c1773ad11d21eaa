/*
 * Robolectric tests that drive MainActivity from startup to exit. Before each test, setUp starts a
 * local ad server that answers one text dialog ad under "hello", points the ad system at it with a
 * system property, and resets the calendar data singleton. start() builds a fully set-up activity,
 * and settle() then runs the main looper in steps so delayed posts and background replies land.
 * The tests cover tab restore and persistence, the end of cookie notifications after destroy, the
 * passcode lockout, passcode before ad, hiding the bottom bar when the keyboard opens, and the
 * back-twice exit dialog. tearDown stops the server and clears the property.
 */
package com.velbevan.mcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.velbevan.ezadsystem.AdDialog;
import com.velbevan.mcalendar.data.TestData;
import com.velbevan.mcalendar.mainpages.CalendarFragment;
import com.evvevia.nwebview.TestUtil;
import com.velbevan.mcalendar.mainpages.ChartFragment;
import com.velbevan.mcalendar.mainpages.CommunityFragment;
import com.velbevan.mcalendar.mainpages.HistoryFragment;
import com.velbevan.mcalendar.mainpages.SettingFragment;
import com.bralatix.util.NotificationCenter;
import com.bralatix.util.SettingUtil;
import com.velbevan.mcalendar.base.BaseActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import adserver.StandInAdServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The application Robolectric made for this test run; settings and preferences written here
	 * are what the activity reads when it is built.
	 */
	Application _app = RuntimeEnvironment.getApplication();
	/**
	 * Created anew in setUp and stopped in tearDown, so each test gets its own server.
	 */
	StandInAdServer _adServer;

	@Before
	public void setUp() throws Exception {
		// Loopback keeps the live counter's requests off the network.
		System.setProperty("live.counter.host", "127.0.0.1");
		// The one "hello" ad is a dialog; the passcode and back-button tests expect an AdDialog
		// because of it.
		_adServer = new StandInAdServer(new JSONObject("{\"hello\":[{\"cid\":\"h1\",\"adtype\":\"dialog\",\"ctv_type\":\"text\",\"title\":\"Hello\"}]}"), 0);
		System.setProperty("ezadsystem.server", _adServer.getURL());
		// Puts the calendar singleton back on this application's databases, so periods or events
		// from an earlier test do not carry over.
		TestData.restart(_app);
	}

	@After
	public void tearDown() {
		_adServer.stop();
		System.clearProperty("ezadsystem.server");
	}

	private MainActivity start() {
		// setup() runs create, start and resume, so the views are laid out before settle() runs.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return activity;
	}

	/**
	 * Ten rounds of 500 ms make 5 seconds of main-looper time; each 30 ms real sleep gives
	 * background threads, such as the ad request, time to post back. This costs about 300 ms of
	 * wall time.
	 */
	private void settle() {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
			}
		}
	}

	private void showTalkTab() {
		// commit() writes at once, so the flag is stored before the activity reads it; with it on,
		// the tab host has five pages and the talk page sits at index 3.
		_app.getSharedPreferences("CommonPreferences", 0).edit().putBoolean("key_show_talk_in_the_maintab", true).commit();
	}

	@Test
	public void startShowsTheTabsAndRestoresTheLastTab() {
		showTalkTab();
		// A saved index of 2 should open the chart page.
		SettingUtil.setLong(_app, "last_tab_index", 2);
		MainActivity activity = start();
		MainFragment tabs = activity._currentFragment;
		Class<?>[] expected = { CalendarFragment.class, HistoryFragment.class, ChartFragment.class, CommunityFragment.class, SettingFragment.class };
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], tabs.getFragment(i).getClass());
		assertEquals(2, tabs.getSeletedTab());

		tabs.selectTab(4);
		// Selecting a tab stores its index right away; this 4 is the saved value that the second
		// start, below, has to drop.
		assertEquals(4, SettingUtil.getLong(_app, "last_tab_index", 0));

		// the pages live with the tab host: they come back with its recreated view and leave with it
		FragmentManager fm = activity.getSupportFragmentManager();
		fm.beginTransaction().detach(tabs).commitNow();
		fm.beginTransaction().attach(tabs).commitNow();
		settle();
		assertNotNull(tabs.getView().findViewById(R.id.calendar));
		fm.beginTransaction().remove(tabs).commitNow();
		// Only the tab host was added to the activity's manager, so an empty list means nothing
		// else stayed there.
		assertTrue(fm.getFragments().isEmpty());

		// the talk tab turned off: the saved tab is gone, the first tab shows and is saved
		_app.getSharedPreferences("CommonPreferences", 0).edit().putBoolean("key_show_talk_in_the_maintab", false).commit();
		assertEquals(0, start()._currentFragment.getSeletedTab());
		// A default of -1 tells a stored 0 apart from a missing key.
		assertEquals(0, SettingUtil.getLong(_app, "last_tab_index", -1));
	}

	/** An app screen that counts the cookie changes it hears. */
	public static class CookieScreen extends BaseActivity {
		/**
		 * Counts every changedCookie call; the test expects exactly one.
		 */
		int _changes;

		@Override
		protected void changedCookie() {
			_changes++;
		}
	}

	@Test
	public void aClosedScreenHearsNoMoreCookieChanges() {
		ActivityController<CookieScreen> screen = Robolectric.buildActivity(CookieScreen.class).setup();
		// The screen was set up, so this first send is counted; the send after destroy must not
		// be.
		NotificationCenter.instance().send("NotificationCookieChanged", null);
		screen.destroy();
		NotificationCenter.instance().send("NotificationCookieChanged", null);
		assertEquals(1, screen.get()._changes);
	}

	@Test
	public void lockoutClosesTheAppWithinThreeMinutes() {
		// An error 61 seconds ago leaves 180 - 61 = 119 seconds of the three-minute lockout, which
		// the toast shows as 2 minutes.
		SettingUtil.setLong(_app, "security_error_time", System.currentTimeMillis() - 61 * 1000);
		// Only create() runs, so the lockout check has to finish the activity inside onCreate.
		MainActivity locked = Robolectric.buildActivity(MainActivity.class).create().get();
		assertTrue(locked.isFinishing());
		assertEquals("Too many wrong passcodes. Try again in 2 minutes.", ShadowToast.getTextOfLatestToast());

		// At 181 seconds the lockout is over; the start goes ahead and resets the stored error
		// time to 0.
		SettingUtil.setLong(_app, "security_error_time", System.currentTimeMillis() - 181 * 1000);
		assertFalse(start().isFinishing());
		assertEquals(0, SettingUtil.getLong(_app, "security_error_time", -1));
	}

	@Test
	public void passcodeUnlocksThenTheHelloAdShows() {
		// A stored passcode makes the activity open the passcode dialog under the tag "passcode".
		SettingUtil.setString(_app, "key_security_password", "2580");
		MainActivity activity = start();
		PasscodeFragment passcode = (PasscodeFragment) activity.getSupportFragmentManager().findFragmentByTag("passcode");
		assertTrue(PasscodeFragment.isShowing());
		// While the passcode covers the screen, the hello ad has not shown yet.
		assertFalse(ShadowDialog.getLatestDialog() instanceof AdDialog);

		// The third child of the code field's parent acts as the confirm button; the test depends
		// on that layout order.
		passcode._code.setText("2580");
		((ViewGroup) passcode._code.getParent()).getChildAt(2).performClick();
		settle();
		assertFalse(PasscodeFragment.isShowing());
		// The ad shows only after the right code closes the passcode dialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof AdDialog);
	}

	@Test
	public void keyboardHidesTheBottomBarOnTheTalkTab() {
		showTalkTab();
		MainActivity activity = start();
		// Index 3 is the talk tab because showTalkTab ran first.
		activity._currentFragment.selectTab(3);
		settle();
		View root = activity.findViewById(R.id.layout);
		View bottom = activity.findViewById(R.id.layout_bottom);
		int w = root.getWidth(), h = root.getHeight();

		// Halving the root's height acts like an open soft keyboard; the bar is expected to hide
		// right away, during layout.
		root.layout(0, 0, w, h / 2);
		assertEquals(View.GONE, bottom.getVisibility());
		root.layout(0, 0, w, h);
		// The test settles before the visible check, so the activity is allowed to show the bar
		// again through a later post.
		settle();
		assertEquals(View.VISIBLE, bottom.getVisibility());
	}

	@Test
	public void backTwiceShowsTheByeDialogWhoseCloseButtonEndsTheApp() {
		MainActivity activity = start();
		// the Adlib stand-in fills no banner, and the bottom bar stays
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.content)).getChildCount());

		activity.onBackPressed();
		// The first press only shows a toast and leaves the app open.
		assertEquals(activity.getString(R.string.back_pressed), ShadowToast.getTextOfLatestToast());
		// Keeps the hello ad dialog so the next assert can tell the dialog from the second press
		// apart from it.
		android.app.Dialog hello = ShadowDialog.getLatestDialog();
		activity.onBackPressed();
		settle();
		android.app.Dialog bye = ShadowDialog.getLatestDialog();
		assertTrue(bye != hello && bye.isShowing());
		// Finds the close button by its label text within the dialog's window and clicks it.
		TestUtil.find(bye.getWindow().getDecorView(), "앱종료").performClick();
		assertTrue(activity.isFinishing());
	}
}
