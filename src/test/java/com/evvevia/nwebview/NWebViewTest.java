/*
 * Robolectric tests for NWebView, each on a fresh activity and view built in setUp. They check how
 * its WebViewClient turns special URL schemes into started intents, the one-time replay of a saved
 * photo script after a reload, that the nphoto bridge acts only while the current page is on the
 * host first loaded, and that cancelling a page's alert or confirm dialog answers the page.
 * navigate is the shared step for the scheme checks.
 */
package com.evvevia.nwebview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsResult;

import com.bralatix.util.SettingUtil;
import com.evvevia.nwebview.photopicker.ChooseImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NWebViewTest {
	private Activity _activity;
	private NWebView _web;

	@Before
	public void setUp() {
		_activity = Robolectric.buildActivity(Activity.class).setup().get();
		_web = new NWebView(_activity);
		_activity.setContentView(_web);
	}

	/**
	 * Fails with the URL as its message unless the client claims the URL, then pops the next
	 * intent the activity started; it returns null when nothing started, so the chained getters in
	 * the callers would throw.
	 */
	private Intent navigate(String url) {
		assertTrue(url, shadowOf(_web).getWebViewClient().shouldOverrideUrlLoading(_web, url));
		return shadowOf(_activity).getNextStartedActivity();
	}

	@Test
	public void urlSchemesStartTheirIntents() {
		assertEquals("http://example.com/a", navigate("newtab:http://example.com/a").getDataString());
		assertEquals("http://example.com/b", navigate("external://example.com/b").getDataString());
		assertEquals("https://example.com/c", navigate("externals://example.com/c").getDataString());
		assertEquals(Intent.ACTION_DIAL, navigate("tel://0101234").getAction());
		// An sms: URL starts an intent typed for the messaging app, with the number in the
		// "address" extra.
		Intent sms = navigate("sms:0101234");
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("0101234", sms.getStringExtra("address"));
		// The mail intent is wrapped inside EXTRA_INTENT of the started intent, and the "to" query
		// value becomes a one-element EXTRA_EMAIL array.
		Intent mail = navigate("tt://mail?to=a@b.c&subject=Hi").getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "a@b.c" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// An intent: URL naming package com.x.y and the market URL itself both start a market
		// details intent for that package.
		assertEquals("market://details?id=com.x.y", navigate("intent:foo#Intent;scheme=app;package=com.x.y;end;").getDataString());
		assertEquals("market://details?id=com.x.y", navigate("market://details?id=com.x.y").getDataString());

		// An ordinary https link is not overridden, so the view loads it itself and no activity
		// starts.
		assertFalse(shadowOf(_web).getWebViewClient().shouldOverrideUrlLoading(_web, "https://example.com/d"));
		assertNull(shadowOf(_activity).getNextStartedActivity());
	}

	@Test
	public void savedResultIsReplayedOnce() {
		// Presets the saved script and last URL under the keys the view reads; loading the home
		// page is then sent to the saved last URL instead.
		SettingUtil.setString(_activity, "nwebview_saved_photo_data", "onPhoto(\"\",\"{}\")");
		SettingUtil.setString(_activity, "nwebview_last_url", "http://example.com/board");
		_web.loadUrl("http://example.com/");
		assertEquals("http://example.com/board", shadowOf(_web).getLastLoadedUrl());

		NWebView.PhotoJavascript js = (NWebView.PhotoJavascript) shadowOf(_web).getJavascriptInterface("nphoto");
		assertTrue(js.hasSavedData());
		js.performSavedData();
		// performSavedData posts its work, so the main looper must run before the script load
		// shows up.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:onPhoto(\"\",\"{}\")", shadowOf(_web).getLastLoadedUrl());

		// The saved script is used up: after another load the replay changes nothing and the last
		// URL stays the page just loaded.
		assertFalse(js.hasSavedData());
		_web.loadUrl("http://example.com/");
		js.performSavedData();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://example.com/", shadowOf(_web).getLastLoadedUrl());
	}

	@Test
	public void bridgesActOnlyForTheAppsOwnPages() {
		_web.loadUrl("http://example.com/");
		NWebView.PhotoJavascript js = (NWebView.PhotoJavascript) shadowOf(_web).getJavascriptInterface("nphoto");
		shadowOf(_web).pushEntryToHistory("http://other.example/"); // a link in the page
		// The current history entry is on another host, so takePhoto starts nothing.
		js.takePhoto("onPhoto", "", 1, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(_activity).getNextStartedActivity());

		shadowOf(_web).pushEntryToHistory("http://example.com/board");
		js.takePhoto("onPhoto", "", 1, false);
		shadowOf(Looper.getMainLooper()).idle();
		// Back on the host first loaded, the same call starts the picker.
		assertEquals(ChooseImageActivity.class.getName(), shadowOf(_activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void closingAPageDialogAnswersThePage() {
		// Both results get no-op receivers; only whether cancel was called on them is checked.
		JsResult alert = new JsResult(r -> {}), confirm = new JsResult(r -> {});
		shadowOf(_web).getWebChromeClient().onJsAlert(_web, "http://example.com/", "hi", alert);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(_web).getWebChromeClient().onJsConfirm(_web, "http://example.com/", "ok?", confirm);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		// Runs any work the dialog cancels posted before the results are inspected.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(alert).wasCancelled());
		assertTrue(shadowOf(confirm).wasCancelled());
	}
}
