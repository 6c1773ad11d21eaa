/*
 * Robolectric tests of how GCMIntentServiceBaseUtil turns a message intent into a notification.
 * PushService supplies the link-to-intent mapping and exposes onHandleIntent; push delivers one
 * intent and returns the single notification posted. The tests check title, text, flags and icon,
 * and that the link and external_link extras are URL-decoded into the notification's content
 * intent.
 */
package com.bralatix.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gcm.GCMBaseIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GCMIntentServiceBaseUtilTest {
	// an app's push service: a link opens a page of the app
	public static class PushService extends GCMIntentServiceBaseUtil {
		@Override
		protected Intent getIntent(Context context, String link) {
			return new Intent(Intent.ACTION_VIEW, Uri.parse("app://" + link));
		}

		void deliver(Intent intent) {
			// Calls the handler directly, so it runs synchronously on the test thread and its
			// notification exists when deliver returns.
			onHandleIntent(intent);
		}
	}

	private Notification push(Intent intent) {
		PushService service = Robolectric.setupService(PushService.class);
		service.deliver(intent);
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// Exactly one notification must be posted, so a duplicate post fails here.
		assertEquals(1, all.size());
		return all.get(0);
	}

	@Test
	public void pushBecomesNotificationOpeningItsLink() {
		Notification n = push(new Intent(GCMBaseIntentService.ACTION_MESSAGE)
				.putExtra("title", "Hello").putExtra("body", "Period in 2 days")
				.putExtra("link", "day%2F20240101").putExtra("alert_once", "true"));

		assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Period in 2 days", n.extras.getString(Notification.EXTRA_TEXT));
		// alert_once "true" adds FLAG_ONLY_ALERT_ONCE next to auto-cancel; the flags are compared
		// whole, so any extra flag fails.
		assertEquals(Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE, n.flags);
		assertEquals(com.velbevan.mcalendar.R.drawable.ic_launcher, n.getSmallIcon().getResId());
		// The %2F in the link extra reaches getIntent decoded to a slash.
		assertEquals("app://day/20240101", shadowOf(n.contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void externalLinkOpensBrowserWithDownloadIcon() {
		Notification n = push(new Intent(GCMBaseIntentService.ACTION_MESSAGE)
				.putExtra("title", "Sale").putExtra("external_link", "http%3A%2F%2Fshop.test%2Fa"));

		// An external link does not go through getIntent: it opens as ACTION_VIEW on the decoded
		// URL and uses the system download icon.
		Intent opened = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://shop.test/a", opened.getDataString());
		assertEquals(android.R.drawable.stat_sys_download, n.getSmallIcon().getResId());
	}
}
