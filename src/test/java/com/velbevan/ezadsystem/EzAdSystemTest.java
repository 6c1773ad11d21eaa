/*
 * Drives EzAdSystem through its public calls against a local ad server whose URL goes to the SDK
 * through the ezadsystem.server system property. The tests cover queued hello dialogs with their
 * impression hit, a bubble popup shown once its page finishes, a wall page that opens AdActivity
 * through its script bridge, the bye dialog online and offline, a push notification from the timer
 * broadcast, and an ad row inserted into AdListAdapter. setUp creates the SDK on a fresh activity
 * with a bubble bottom margin of 30, which the bubble test reads back; tearDown stops the server
 * and clears the property.
 */
package com.velbevan.ezadsystem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import com.evvevia.nwebview.TestUtil;
import android.widget.TextView;

import adserver.StandInAdServer;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * EzAdSystem as the app calls it, against the stand-in ad server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EzAdSystemTest {
	/**
	 * Every %s is the same cid; {{HOST}} is filled in by the server with its own address, as the
	 * expected click URL in the push test shows.
	 */
	private static final String DIALOG = "{\"cid\":\"%s\",\"adtype\":\"dialog\",\"ctv_type\":\"text\",\"title\":\"T %s\","
			+ "\"ctv_url\":\"http://{{HOST}}/imp?cid=%s\",\"click_url\":\"http://{{HOST}}/click?cid=%s\"}";
	private StandInAdServer server;
	private Activity activity;
	private final Application app = RuntimeEnvironment.getApplication();

	private void serve(String ads) throws Exception {
		// Port 0 lets the server take any free port; getURL then reports it.
		server = new StandInAdServer(new JSONObject(ads), 0);
		System.setProperty("ezadsystem.server", server.getURL());
	}

	private static String dialog(String cid) {
		return String.format(DIALOG, cid, cid, cid, cid);
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		EzAdSystem.setBubbleBottomMargin(30);
		EzAdSystem.create(activity);
	}

	@After
	public void tearDown() {
		if (server != null) server.stop();
		System.clearProperty("ezadsystem.server");
	}

	/**
	 * Checks before each round, then sleeps 25 ms and runs the main looper, for at most 200 rounds
	 * (about 5 s); the final assert fails if the condition never held.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	private static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Collects, depth-first, the root and every descendant of the given type.
	 */
	private static ArrayList<View> find(View root, Class<?> type) {
		ArrayList<View> found = new ArrayList<View>();
		if (type.isInstance(root)) found.add(root);
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup)root).getChildCount(); i++)
			found.addAll(find(((ViewGroup)root).getChildAt(i), type));
		return found;
	}

	@Test
	public void helloShowsTheTextDialogAndRecordsItsImpression() throws Exception {
		serve("{\"hello\":[" + dialog("h1") + "]}");
		EzAdSystem.hello(activity);
		waitFor(() -> latestDialog() instanceof AdDialog && latestDialog().isShowing());
		assertEquals("h1", ((AdDialog)latestDialog()).item.cid);
		// Showing the dialog fetches its ctv_url, so the server records the impression path.
		waitFor(() -> server.hits.contains("/imp?cid=h1"));
	}

	@Test
	public void queueShowsTheSecondPopupOnlyAfterTheFirstIsDismissed() throws Exception {
		serve("{\"hello\":[" + dialog("q1") + "," + dialog("q2") + "]}");
		EzAdSystem.hello(activity);
		waitFor(() -> latestDialog() instanceof AdDialog && latestDialog().isShowing());
		AdDialog first = (AdDialog)latestDialog();
		assertEquals("q1", first.item.cid);
		// Running the looper again must not replace the first dialog while it is still showing.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(first, latestDialog());
		first.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		// Dismissing the first dialog brings up the queued second one.
		assertEquals("q2", ((AdDialog)latestDialog()).item.cid);
		assertTrue(latestDialog().isShowing());
	}

	@Test
	public void urlBubbleShowsAtTheBottomAfterItsPageFinishes() throws Exception {
		serve("{\"bubble\":[{\"cid\":\"b1\",\"adtype\":\"bubble\",\"ctv_type\":\"url\",\"ctv_url\":\"http://{{HOST}}/b.html\"}]}");
		EzAdSystem.requestBubble(activity);
		ArrayList<AdPopupWindow> popups = AdManager.instance().exposer.popups;
		waitFor(() -> !popups.isEmpty());
		AdPopupWindow window = popups.get(0);
		// The popup is built but stays hidden until its page reports it has finished.
		assertFalse(window.isShow());
		WebView page = (WebView)window.getRootLayout().getChildAt(0);
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		assertTrue(window.isShow());
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams)window.getPopup().getContentView().getRootView().getLayoutParams();
		// The bubble sits at the bottom, lifted by the 30 set in setUp.
		assertEquals(Gravity.BOTTOM, lp.gravity & Gravity.VERTICAL_GRAVITY_MASK);
		assertEquals(30, lp.y);
	}

	@Test
	@Config(shadows = LoadingWebView.class)
	public void requestWallOpensAdActivityWhenThePageCallsShowWall() throws Exception {
		serve("{\"wall\":[{\"cid\":\"w1\",\"adtype\":\"wall\",\"ctv_type\":\"url\",\"ctv_url\":\"http://{{HOST}}/w.html\"}]}");
		// Static state outlives each test, so it is reset before use.
		LoadingWebView.last = null;
		EzAdSystem.requestWall(activity);
		waitFor(() -> LoadingWebView.last != null);
		WebView page = LoadingWebView.last;
		// Loading the wall page starts no activity; only the page's showWall call does.
		assertNull(shadowOf(app).getNextStartedActivity());
		AdJavaScriptInterface js = (AdJavaScriptInterface)shadowOf(page).getJavascriptInterface("ezadsystem");
		js.showWall();
		// Moves the main looper clock one second ahead so delayed posts run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("wall", started.getStringExtra("type"));
		// AdActivity is handed the very web view that loaded the wall page.
		assertSame(page, AdManager.instance().getCachedWebView());

		// the page's other calls: the device id, and an app opened at a link
		assertTrue(js.getDeviceId().length() > 0);
		// With the package installed, the deep link is opened in an intent bound to that package.
		js.launchApp("http://h/landing", app.getPackageName(), "mcal://open");
		shadowOf(Looper.getMainLooper()).idle();
		Intent launched = shadowOf(app).getNextStartedActivity();
		assertEquals("mcal://open", launched.getDataString());
		assertEquals(app.getPackageName(), launched.getPackage());
		// A package that isn't installed starts nothing.
		js.launchApp("com.example.not.installed");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void byeWithFillShowsThePageAndButtonsAndAppCloseFinishes() throws Exception {
		serve("{\"bye\":{\"html\":\"<p>bye page</p>\",\"items\":[{\"sid\":\"s1\",\"pid\":\"com.x\",\"install_url\":\"http://h/i\"}]}}");
		EzAdSystem.requestBye(activity);
		waitFor(() -> latestDialog() instanceof StoreDialog && latestDialog().isShowing());
		Dialog bye = latestDialog();
		ArrayList<View> pages = find(bye.getWindow().getDecorView(), ItemAdWebView.class);
		// The bye page's html is loaded as data into the dialog's ItemAdWebView.
		assertEquals("<p>bye page</p>", shadowOf((WebView)pages.get(0)).getLastLoadDataWithBaseURL().data);
		// The bye items are stored in the tracking store as they arrive.
		assertNotNull(AdManager.instance().getTrackingStore().queryItem("com.x", "pid", false));
		// This label both closes the dialog and finishes the activity.
		TestUtil.find(bye.getWindow().getDecorView(), "앱종료").performClick();
		assertFalse(bye.isShowing());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void byeOfflineStillShowsItsButtonsAndCanBeAskedAgain() throws Exception {
		// Closing the socket leaves a port with no listener, so every request fails as if offline.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("ezadsystem.server", "http://127.0.0.1:" + closed.getLocalPort() + "/api/api_ezad.html");
		EzAdSystem.requestBye(activity);
		waitFor(() -> latestDialog() instanceof StoreDialog && latestDialog().isShowing());
		Dialog bye = latestDialog();
		// Offline the dialog shows no web page, only its buttons.
		assertTrue(find(bye.getWindow().getDecorView(), WebView.class).isEmpty());
		TestUtil.find(bye.getWindow().getDecorView(), "닫기").performClick();
		assertFalse(activity.isFinishing());
		// With these labels and false, the same exit label no longer finishes the activity.
		EzAdSystem.requestBye(activity, "닫기", "앱종료", false);
		waitFor(() -> latestDialog() != bye && latestDialog().isShowing());
		Dialog keep = latestDialog();
		TestUtil.find(keep.getWindow().getDecorView(), "앱종료").performClick();
		assertFalse(activity.isFinishing());
		// The plain call again finishes the activity from that label.
		EzAdSystem.requestBye(activity);
		waitFor(() -> latestDialog() != keep && latestDialog().isShowing());
		TestUtil.find(latestDialog().getWindow().getDecorView(), "앱종료").performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pushItemPostsANotificationWhoseTapOpensItsClickUrl() throws Exception {
		serve("{\"push\":[{\"cid\":\"p1\",\"adtype\":\"push\",\"title\":\"Push\",\"desc\":\"d\",\"click_url\":\"http://{{HOST}}/click?cid=p1\"}]}");
		// The timer broadcast makes the receiver fetch push items and post one notification each.
		new AdReceiver().onReceive(app, new Intent(AdReceiver.TIMER_ACTION));
		NotificationManager nm = (NotificationManager)app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Push", shadowOf(n).getContentTitle());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		// Creating AdActivity from the notification's saved intent is enough for it to open the
		// click URL.
		Robolectric.buildActivity(AdActivity.class, tap).create();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(server.getURL().replace("/api/api_ezad.html", "/click?cid=p1"), opened.getDataString());
	}

	/**
	 * Web views that report every page as loaded (Robolectric loads none); last is the latest to load one.
	 */
	@Implements(WebView.class)
	public static class LoadingWebView extends ShadowWebView {
		/**
		 * Static so the test can reach the web view built inside the SDK.
		 */
		static WebView last;
		@RealObject WebView real;

		@Implementation
		@Override
		protected void loadUrl(String url) {
			last = real;
			// Reports a successful load to the clients before the shadow records the URL.
			performSuccessfulPageLoadClientCallbacks();
			super.loadUrl(url);
		}
	}

	@Test
	@Config(shadows = LoadingWebView.class)
	public void listAdapterInsertsAnAdRowAtTheConfiguredPosition() throws Exception {
		// Only the ez_native key is served, giving one url-type native ad.
		serve("{\"ez_native\":[{\"cid\":\"n1\",\"adtype\":\"native\",\"ctv_type\":\"url\",\"ctv_url\":\"http://{{HOST}}/n.html\"}]}");
		AdListAdapter list = new AdListAdapter(activity) {
			public Object getItem(int position) { return "row" + position; }
			public long getItemId(int position) { return position; }
			public int getCount() { return 30; }
			public View getView(int position, View convertView, ViewGroup parent) { return new TextView(activity); }
		};
		list.setAdConfig(2, 10, 0.5);
		// Asking for the first rows' views starts the ad request.
		for (int i = 0; i < 3; i++) list.getAdapter().getView(i, null, null);
		// The 30 rows grow to 31 once the ad row is in.
		waitFor(() -> list.getAdapter().getCount() == 31);
		// The ad row at position 7 has no item; later rows shift down by one, so position 8 shows
		// row7.
		assertNull(list.getAdapter().getItem(7));
		assertEquals("row6", list.getAdapter().getItem(6));
		assertEquals("row7", list.getAdapter().getItem(8));
		// The ad row's view holds one AdWebView.
		assertTrue(find(list.getAdapter().getView(7, null, null), AdWebView.class).size() == 1);
	}
}
