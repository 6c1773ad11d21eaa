/*
 * Checks the community tab under Robolectric: the talk-tab preference is switched on, MainFragment
 * is hosted in a bare FragmentActivity, and tab 3 is selected. The CommunityFragment's web view is
 * then read through its ShadowWebView. The test expects three things: back is refused while the
 * page has no history, back goes back once after history entries are pushed, and selecting the
 * same tab again loads HOME_URL.
 */
package com.velbevan.mcalendar.mainpages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import com.velbevan.mcalendar.MainFragment;
import com.velbevan.mcalendar.data.TestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommunityTabTest {

	@Test
	public void backGoesBackInTheWebAndReselectGoesHome() {
		Application app = RuntimeEnvironment.getApplication();
		TestData.restart(app);
		// Written before MainFragment is added; the test relies on this flag for tab 3 to be the
		// community tab.
		app.getSharedPreferences("CommonPreferences", 0).edit().putBoolean("key_show_talk_in_the_maintab", true).commit();
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MainFragment tabs = new MainFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tabs).commitNow();
		// Idling lets work the fragment transaction posted to the main looper run before the tab
		// is selected.
		ShadowLooper.idleMainLooper();
		tabs.selectTab(3);
		ShadowLooper.idleMainLooper();

		CommunityFragment community = (CommunityFragment) tabs.getCurrentFragment();
		ShadowWebView web = shadowOf(community._webView);
		assertEquals(CommunityFragment.HOME_URL, web.getLastLoadedUrl());
		// The fresh page has no history, so back is not consumed and the caller would handle it.
		assertFalse(community.onBackPressed());

		// the user follows a link in the page
		web.pushEntryToHistory(CommunityFragment.HOME_URL);
		web.pushEntryToHistory("http://www.ezday.co.kr/board/1");
		assertTrue(community.onBackPressed());
		// Exactly one goBack call is expected.
		assertEquals(1, web.getGoBackInvocations());

		// Leaves the home page, so the last loaded URL only returns to HOME_URL if reselecting the
		// tab calls gotoHome.
		community._webView.loadUrl("http://www.ezday.co.kr/board/2");
		tabs.selectTab(3);
		assertEquals(CommunityFragment.HOME_URL, web.getLastLoadedUrl());
	}
}
