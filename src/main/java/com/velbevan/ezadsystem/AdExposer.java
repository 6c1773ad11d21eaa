/*
 * Turns one ad item into what the user sees. exposeAdItem picks the route by adtype and ad_cmd:
 * push items become notifications once their images download, walls load off-screen, and dialogs
 * and bubbles need the current activity from AdManager. Web-backed popups load ctv_url with the
 * server time parameter and post a LOAD_TIMEOUT_MS task next to the load. The popups and dialogs
 * lists hold what is open so dismissAll can close all of it. The static helpers serve clicks and
 * list ads without an instance.
 */
package com.velbevan.ezadsystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.velbevan.ezadsystem.util.AdAsyncDownloader;
import com.velbevan.ezadsystem.util.AdBitmapRequest;
import com.velbevan.ezadsystem.util.AdHttpRequest;
import com.velbevan.ezadsystem.util.AdSettingUtil;
import com.velbevan.ezadsystem.util.AdUtil;

import java.util.ArrayList;

/**
 * Shows ad items by kind: dialog, bubble, wall, push, opt-in; store pages and update notices.
 * A page that is not in within LOAD_TIMEOUT_MS gives up its popup.
 */
final class AdExposer {
	interface OnListAdBuildWebViewListener {
		void onBuild(AdWebView view);
		void onClose(AdWebView view);
	}

	/**
	 * Fifteen seconds in milliseconds, used for dialog, bubble and wall pages but not for list web
	 * views.
	 */
	static final int LOAD_TIMEOUT_MS = 15 * 1000;

	/**
	 * AdManager passes its application context, so activities started from it need
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	final Context context;
	/**
	 * Set when an update dialog is shown; while it is true, showUpdateDialog refuses another one.
	 */
	boolean updateDialogShowing = false;
	final ArrayList<AdPopupWindow> popups = new ArrayList<AdPopupWindow>();
	/**
	 * Dialog ads started here, pruned of finished ones whenever a new dialog is added.
	 */
	private final ArrayList<AdDialog> dialogs = new ArrayList<AdDialog>();

	AdExposer(Context context) {
		this.context = context;
	}

	/**
	 * Opens open_url when the advertised app (aid) is installed; false leaves the click to the
	 * caller.
	 */
	static boolean openAdItem(Context context, AdItem item) {
		// An empty open_url or an app that is not installed returns false before any tracking call
		// is made.
		if (item.open_url.length() == 0 || !AdUtil.isInstalled(context, item.aid)) return false;
		// The click is tracked first, with the time parameter, and only then is open_url opened.
		callUrl(item.click_url, true);
		AdUtil.openNativeBrowser(context.getApplicationContext(), item.open_url);
		return true;
	}

	/**
	 * Fire-and-forget GET (tracking); withParam adds the ad server's time parameter.
	 */
	static void callUrl(String url, boolean withParam) {
		// The request is started and not awaited, so this method returns at once.
		new AdHttpRequest("call_url", withParam ? AdItem.updateURLParam(url) : url, null, null, null).start();
	}

	/**
	 * Starts the installed app pid, at target when it is a link; false when pid is not installed.
	 */
	static boolean launchApp(Context context, String pid, String target, String target2) {
		try {
			Intent intent;
			if (target != null && target.contains(":")) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target)).setPackage(pid);
			} else {
				// This returns null for a package without a launcher entry, and the next check
				// turns that into false.
				intent = context.getPackageManager().getLaunchIntentForPackage(pid);
			}
			// The install check comes after the intent is built, so a URI target for an absent
			// package also returns false.
			if (intent == null || !AdUtil.isInstalled(context, pid)) return false;
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			Common.log(e);
			return false;
		}
	}

	static AdWebView createDialogWebView(Context context, AdItem item, AdDialog dialog) {
		AdWebView webView = new AdWebView(context, item);
		Handler handler = new Handler();
		Runnable dismissTask = new DialogDismissTask(webView, dialog, item);
		webView.setListener(new DialogWebListener(item, handler, dismissTask, dialog));
		// DialogDismissTask runs after 15 seconds unless it is removed from the handler first; the
		// listener was given the same handler and task.
		handler.postDelayed(dismissTask, LOAD_TIMEOUT_MS);
		webView.loadUrl(AdItem.updateURLParam(item.ctv_url));
		return webView;
	}

	static void createListWebView(Context context, AdItem item, OnListAdBuildWebViewListener listener) {
		AdWebView webView = new AdWebView(context, item);
		// No timeout is posted for list ads.
		webView.setListener(new AdWebViewCallback(item, listener));
		webView.loadUrl(AdItem.updateURLParam(item.ctv_url));
	}

	/**
	 * Throws when a popup has no activity to show in, so the queue goes on to the next task.
	 */
	void exposeAdItem(AdItem item) {
		// Push and wall are checked first because neither needs a foreground activity.
		if (item.adtype.equalsIgnoreCase("push")) {
			exposePush(item);
			return;
		}
		if (item.adtype.equalsIgnoreCase("wall")) {
			exposeWall(item);
			return;
		}
		Activity activity = AdManager.instance().getActivity();
		if (activity == null || activity.isFinishing()) throw new IllegalStateException("no activity for " + item.cid);
		// ad_cmd is tested before adtype, so show_optin shows the opt-in dialog whatever the
		// item's adtype is.
		if (item.ad_cmd.equalsIgnoreCase("show_optin")) {
			OptinDialog optin = new OptinDialog(activity);
			optin.setOnDismissListener(new AdPopDismissListener(this, item.task_key));
			optin.show();
		} else if (item.adtype.equalsIgnoreCase("bubble")) {
			exposeBubble(activity, item);
		} else if (item.adtype.equalsIgnoreCase("dialog")) {
			AdDialog dialog = new AdDialog(activity, item, new AdClickListener(this, item));
			dialog.setOnDismissListener(new AdTaskDismissListener(this, item));
			// Walking backwards keeps removals from shifting the indexes still to be visited;
			// entries whose isShown() holds but which no longer show are dropped.
			for (int i = dialogs.size() - 1; i >= 0; i--) {
				if (dialogs.get(i).isShown() && !dialogs.get(i).isShowing()) dialogs.remove(i);
			}
			dialogs.add(dialog);
			dialog.start();
		} else {
			// Reached for any adtype other than push, wall, bubble or dialog, unless ad_cmd is
			// show_optin.
			throw new IllegalArgumentException("unknown ad kind: " + item.adtype);
		}
	}

	private void exposeBubble(Activity activity, AdItem item) {
		AdPopupWindow window = new AdPopupWindow(activity);
		AdPopupLayout layout = new AdPopupLayout(activity, window);
		AdWebView webView = new AdWebView(activity, item);
		webView.setOnTouchListener(new ExposerTouchListener(this));
		// Width is a share of the screen and height follows the aspect ratio: with 1080 pixels, a
		// ratio of 0.9 and an aspect of 2.0, the bubble is 972 by 486.
		int width = (int)(activity.getResources().getDisplayMetrics().widthPixels * item.bubble_width_ratio);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, (int)(width / item.bubble_aspect_ratio));
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addView(webView, lp);
		window.setContentView(layout);

		Handler handler = new Handler();
		Runnable timeout = new HideAndDismissTask(this, window, webView, item);
		webView.setListener(new BubbleWebListener(this, item, handler, timeout, window, item.fadeout_sec));
		window.make(activity.getWindow().getDecorView(), AdManager.instance().bubbleBottomMargin);
		popups.add(window);
		// HideAndDismissTask runs after 15 seconds unless it is removed; fadeout_sec goes to the
		// listener separately.
		handler.postDelayed(timeout, LOAD_TIMEOUT_MS);
		webView.loadUrl(AdItem.updateURLParam(item.ctv_url));
	}

	/**
	 * The wall page loads unseen; AdActivity shows it when the page calls showWall.
	 */
	private void exposeWall(AdItem item) {
		Activity activity = AdManager.instance().getActivity();
		// Falls back to the application context when no activity is known.
		AdWebView webView = new AdWebView(activity != null ? activity : context, item);
		Handler handler = new Handler();
		Runnable timeout = new AdWebViewFinisher(this, webView, item);
		webView.setListener(new WallWebListener(this, item, handler, timeout));
		handler.postDelayed(timeout, LOAD_TIMEOUT_MS);
		webView.loadUrl(AdItem.updateURLParam(item.ctv_url));
	}

	/**
	 * attach_image becomes a big picture (with attach_icon as large icon), attach_icon alone the
	 * large icon.
	 */
	private void exposePush(AdItem item) {
		// With an image, both URLs go in one request, attach_icon included even when it is empty.
		if (item.attach_image.length() > 0) {
			new AdBitmapRequest(context, new String[] { item.attach_image, item.attach_icon }, new NotificationIconCallback(this), item).start();
		} else if (item.attach_icon.length() > 0) {
			new AdAsyncDownloader("push_icon", context, item.attach_icon, new AdDownloadResultListener(this), item).start();
		} else {
			sendNoti(item, null, null, null);
		}
	}

	/**
	 * Posts the push item; its tap opens AdActivity("push"), which follows the item's link.
	 */
	void sendNoti(AdItem item, Bitmap icon, Bitmap image, Bitmap largeIcon) {
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context);
		Intent intent = new Intent(context, AdActivity.class).putExtra("type", "push").putExtra("item", item)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		builder.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(item.title).setContentText(item.desc).setTicker(item.title)
				.setDefaults(item.getNotificationDefaults())
				.setContentIntent(PendingIntent.getActivity(context, item.cid.hashCode(), intent,
						PendingIntent.FLAG_UPDATE_CURRENT));
		// icon wins over largeIcon when both are given.
		if (icon != null || largeIcon != null) builder.setLargeIcon(icon != null ? icon : largeIcon);
		if (image != null) builder.setStyle(new Notification.BigPictureStyle().bigPicture(image));
		Notification notification = builder.build();
		// The item's flags are OR'd onto those build() set, so nothing the builder set is cleared.
		notification.flags |= item.getNotificationFlags();
		nm.notify(item.cid.hashCode(), notification);
	}

	void exposeStoreItem(StoreItems items) {
		// getPopupData hands this out once and clears it.
		AdManager.instance().popupData = items;
		context.startActivity(new Intent(context, AdActivity.class).putExtra("type", "store")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
	}

	/**
	 * At most once per interval (a day unless set), and never two at once.
	 */
	boolean showUpdateDialog(AdRequester.UpdateInfo info) {
		Activity activity = AdManager.instance().getActivity();
		long now = System.currentTimeMillis();
		long last = AdSettingUtil.getLong(context, Common.UPDATE_LAST_EXPOSE_TIME_KEY_NAME, 0);
		// The default interval is 86,400,000 ms: after a show at T, a call at T plus 23 hours
		// gives 82,800,000, which is below the interval, so it returns false.
		long interval = AdSettingUtil.getLong(context, Common.UPDATE_EXPOSE_TIME_INTERVAL_KEY_NAME, 24 * 60 * 60 * 1000L);
		// last is 0 when nothing is stored, so the first call passes the interval test.
		if (updateDialogShowing || activity == null || activity.isFinishing() || now - last < interval) return false;
		AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(info.message)
				.setPositiveButton(android.R.string.ok, new AdMarketClickListener(this))
				.setNegativeButton(android.R.string.cancel, null).create();
		dialog.setOnDismissListener(new AdUpdateDismissListener(this, info));
		dialog.show();
		// last is stored at show time, so the interval counts from when the dialog appeared, not
		// from when it was dismissed.
		updateDialogShowing = true;
		AdSettingUtil.setLong(context, Common.UPDATE_LAST_EXPOSE_TIME_KEY_NAME, now);
		return true;
	}

	void removePopupWindow(AdPopupWindow window) {
		popups.remove(window);
	}

	void dismissAll() {
		// A copy is iterated so the loop is unaffected if a dismissal removes its window from
		// popups.
		for (AdPopupWindow window : new ArrayList<AdPopupWindow>(popups)) window.dismiss();
		for (AdDialog dialog : dialogs) {
			if (dialog.isShowing()) dialog.dismiss();
		}
		popups.clear();
		dialogs.clear();
	}
}
