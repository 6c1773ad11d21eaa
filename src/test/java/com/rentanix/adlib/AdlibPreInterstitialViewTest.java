/*
 * Checks that the web view inside AdlibPreInterstitialView loads a link on the ad's own host in
 * place, while a link to another host stays unloaded and goes to the handler as an
 * ACT_MRAID_BROWSER message carrying that URL.
 */
package com.rentanix.adlib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdlibPreInterstitialViewTest {
	@Test
	public void onlyTheAdsOwnSiteLoadsInTheBridgedView() {
		AdlibPreInterstitialView ad = new AdlibPreInterstitialView(RuntimeEnvironment.getApplication(),
				"https://ad.example/page", 300, 250, 6, 5, null);
		final List<Message> clicks = new ArrayList<>();
		ad.setHandler(new Handler() {
			public void handleMessage(Message msg) {
				// A copy is kept because the message passed to handleMessage is recycled after the
				// call returns.
				clicks.add(Message.obtain(msg));
			}
		});
		WebView web = (WebView) ad.getChildAt(0);

		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://ad.example/next");
		assertEquals("https://ad.example/next", shadowOf(web).getLastLoadedUrl());

		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://shop.example/item");
		// Delivers the posted click message before it is counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://ad.example/next", shadowOf(web).getLastLoadedUrl());
		assertEquals(1, clicks.size());
		assertEquals(EConst.ACT_MRAID_BROWSER, clicks.get(0).what);
		assertEquals("https://shop.example/item", clicks.get(0).obj);
	}
}
