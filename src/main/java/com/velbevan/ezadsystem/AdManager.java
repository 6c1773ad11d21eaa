/*
 * Holds the ad system's shared state and routes work through it. initialize builds the stores,
 * requester and exposer on the application context. Requests go to AdRequester, and their items
 * come back through expose, either into the AdTaskQueue keyed by task key or straight to the
 * exposer. Installs, location changes and the hourly alarm arrive as AdNotiCenter notifications.
 * The current activity is the one last passed to a request, held weakly.
 */
package com.velbevan.ezadsystem;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.velbevan.ezadsystem.util.AdNotiCenter;
import com.velbevan.ezadsystem.util.AdSettingUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The ad system's singleton behind EzAdSystem. getInstance() needs no Context, so setters work
 * before create; calls before create do nothing.
 */
public final class AdManager {
	private static final AdManager INSTANCE = new AdManager();
	private static final long DAY_MS = 24 * 60 * 60 * 1000L;

	public static AdManager getInstance() {
		return INSTANCE;
	}

	static AdManager instance() {
		return INSTANCE;
	}

	/**
	 * Initializes after delayMs (AdReceiver, at boot).
	 */
	static void startDelayed(final Context context, int delayMs) {
		// Main looper, so initialize runs on the main thread whichever thread calls this.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				INSTANCE.initialize(context);
			}
		}, delayMs);
	}

	private Context context;
	private AdDatabase tracker;
	private StoreDatabaseHelper trackingStore;
	private AdRequester requester;
	AdExposer exposer;
	/**
	 * Created here so a queue exists before initialize; initialize and destroyAllPopup replace it.
	 */
	AdTaskQueue queue = new AdTaskQueue();
	private LocationTracker locationTracker;
	/**
	 * Weak, so a remembered activity can still be collected, after which getActivity returns null.
	 */
	private WeakReference<Activity> activityRef = new WeakReference<Activity>(null);
	private AdWebView cachedWebView;
	StoreItems popupData;

	int cid = 0;
	int bubbleBottomMargin = 0;
	boolean testMode = false;
	/**
	 * Appended to every request after the fixed parameters; repeated keys are all kept.
	 */
	final ArrayList<NameValuePair> requestData = new ArrayList<NameValuePair>();
	private final ArrayList<Locale> availableLocales = new ArrayList<Locale>();
	private double opacity = 0.8;
	int storeBackColor = EzAdSystem.STORE_BACK_COLOR_GRAY;
	int storeTitleColor = EzAdSystem.STORE_TITLE_COLOR_DEFAULT;

	void create(Context ctx) {
		initialize(ctx);
	}

	boolean isInitialized() {
		return context != null;
	}

	/**
	 * Once per application: opens the stores, a fresh popup queue, and listens for installs,
	 * locations and the hourly push check.
	 */
	void initialize(Context ctx) {
		// Identity check on the application context: a second call for the same application does
		// nothing, so observers and the alarm are set up only for a new one.
		if (context == ctx.getApplicationContext()) return;
		context = ctx.getApplicationContext();
		queue = new AdTaskQueue();
		tracker = new AdDatabase(context);
		trackingStore = new StoreDatabaseHelper(context);
		requester = new AdRequester(context);
		exposer = new AdExposer(context);
		AdNotiCenter nc = AdNotiCenter.instance();
		// Handlers are named by string, so renaming notiPackageAdded, notiLocationChanged or
		// notiTimerFired must change these too; both timer notifications go to notiTimerFired.
		nc.addObserver("NOTI_PACKAGE_ADDED", this, "notiPackageAdded");
		nc.addObserver("NOTI_LOCATION_CHANGED", this, "notiLocationChanged");
		nc.addObserver("NOTI_TIMER_FIRED", this, "notiTimerFired");
		nc.addObserver("NOTI_TIMER_CHECK_LOOKUP", this, "notiTimerFired");
		locationTracker = new LocationTracker(context);
		locationTracker.startUpdates();
		try {
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a repeated
			// setup replaces the alarm rather than adding a second one.
			PendingIntent timer = PendingIntent.getBroadcast(context, 0, new Intent(context, AdReceiver.class).setAction(AdReceiver.TIMER_ACTION),
					PendingIntent.FLAG_UPDATE_CURRENT);
			((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
					SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, timer);
		} catch (Exception e) {
			// A failed alarm setup is only logged; the rest of initialization stays in place.
			Common.log(e);
		}
	}

	public Context getContext() {
		return context;
	}

	Activity getActivity() {
		return activityRef.get();
	}

	/**
	 * Ad items by cid, with their click and exposure marks.
	 */
	AdDatabase getTracker() {
		return tracker;
	}

	/**
	 * Store items by sid, whose install_url is called once their app is installed.
	 */
	StoreDatabaseHelper getTrackingStore() {
		return trackingStore;
	}

	AdRequester getRequester() {
		return requester;
	}

	/**
	 * Read and clear: a second call returns null until exposeStoreItem sets it again.
	 */
	StoreItems getPopupData() {
		StoreItems data = popupData;
		popupData = null;
		return data;
	}

	AdWebView getCachedWebView() {
		return cachedWebView;
	}

	void setCachedWebView(AdWebView webView) {
		cachedWebView = webView;
	}

	double getOpacity() {
		return opacity;
	}

	boolean isAvailableLocale(Locale locale) {
		// Only languages are compared: with ko_KR listed, ko and ko_KR pass and en_US does not.
		for (Locale l : availableLocales) {
			if (l.getLanguage().equals(locale.getLanguage())) return true;
		}
		return availableLocales.isEmpty();
	}

	/**
	 * Asks the server for cmd's items, which are then shown (never throws).
	 */
	private void requestAds(Context ctx, String cmd, OnResultListener listener) {
		try {
			// Only an Activity replaces the remembered one; any other context leaves it unchanged.
			if (ctx instanceof Activity) activityRef = new WeakReference<Activity>((Activity)ctx);
			// Before initialize, requester is null, and the listener hears false with no items.
			if (requester == null) {
				Common.errorNotInit();
				if (listener != null) listener.onResult(false, null);
				return;
			}
			requester.request(ctx, cmd, null, listener, null);
		} catch (Exception e) {
			// If request throws, the exception is logged and the listener is not called.
			Common.log(e);
		}
	}

	void hello(Activity activity) {
		requestAds(activity, "hello", null);
	}

	void requestWall(Context ctx, OnResultListener listener) {
		requestAds(ctx, "wall", listener);
	}

	void requestDialog(Activity activity, OnResultListener listener) {
		requestAds(activity, "dialog", listener);
	}

	void requestBubble(Activity activity, OnResultListener listener) {
		requestAds(activity, "bubble", listener);
	}

	/**
	 * Expired items are skipped; push items without target areas go out now, the others wait for
	 * the location; popups queue by task key.
	 */
	void expose(ArrayList items) {
		Handler handler = new Handler(Looper.getMainLooper());
		for (Object o : items) {
			final AdItem item = (AdItem)o;
			// Skipped from one day after exp onwards: an item with exp at T is still shown at T
			// plus 23 hours but not at T plus 24.
			if (item.exp != null && item.exp.getTime() + DAY_MS <= System.currentTimeMillis()) continue;
			if (item.adtype.equalsIgnoreCase("push")) {
				// Posted to the main looper; push items with target areas are left for
				// notiLocationChanged.
				if (item.target == null || item.target.isEmpty()) handler.post(new ExposeTask(exposer, item));
			} else if (item.ad_cmd.equalsIgnoreCase("ez_store")) {
				// The store list is fetched separately, saved for install tracking and then queued
				// under the store's own task key.
				requester.send("store", null, new AdRequester.OnResponseListener() {
					@Override
					public void onResponse(JSONObject json) {
						StoreItems store = json == null ? null : StoreDatabaseHelper.parseAd(json);
						if (store == null) return;
						trackingStore.saveItems(store);
						queue.pushTask(store.taskKey, store, new StoreAdExposeBlock(exposer));
					}
				});
			} else if (item.ad_cmd.equalsIgnoreCase("update_info")) {
				queue.pushTask(item.task_key, new AdRequester.UpdateInfo(item), new AdUpdateBlock(exposer));
			} else if (item.isQueueableCmd()) {
				queue.pushTask(item.task_key, item, new AdExposeBlock(exposer));
			}
		}
	}

	void showOptin(Activity activity) {
		try {
			// Shown only while the stored flag is 0, which is also the default when nothing is
			// stored.
			if (AdSettingUtil.getLong(activity, Common.OPT_IN_DONOT_EXPOSE_KEY_NAME, 0) == 0) new OptinDialog(activity).show();
		} catch (Exception e) {
			Common.log(e);
		}
	}

	void sendOptin() {
		sendOptinAnswer(true);
	}

	void sendOptout() {
		sendOptinAnswer(false);
	}

	private void sendOptinAnswer(boolean optin) {
		if (requester == null) {
			Common.errorNotInit();
			return;
		}
		// The answer is stored as 1 or 0 before sending, and the server's reply is ignored.
		AdSettingUtil.setLong(context, Common.OPT_IN_KEY_NAME, optin ? 1 : 0);
		requester.send(optin ? "optin" : "optout", null, new AdRequester.OnResponseListener() {
			@Override
			public void onResponse(JSONObject json) {
			}
		});
	}

	void setCID(int cid) {
		this.cid = cid;
	}

	void setBubbleBottomMargin(int margin) {
		bubbleBottomMargin = margin;
	}

	void setOptinDialogAlpha(double alpha) {
		opacity = alpha;
	}

	void addRequestData(String key, String value) {
		requestData.add(new BasicNameValuePair(key, value));
	}

	void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}

	void addAvailableLocale(Locale locale) {
		availableLocales.add(locale);
	}

	void setStoreColor(int back, int title) {
		storeBackColor = back;
		storeTitleColor = title;
	}

	void destroyAllPopup() {
		try {
			// the dismissed popups free their keys on a new queue: nothing waiting shows
			queue = new AdTaskQueue();
			if (exposer != null) exposer.dismissAll();
			AdNotiCenter.instance().post("NOTI_DESTROY_STORE_POPUP", null);
		} catch (Exception e) {
			Common.log(e);
		}
	}

	/**
	 * Session end: popups go and location updates stop.
	 */
	void bye(Context ctx) {
		destroyAllPopup();
		// initialize returns early for the same application, so a later create does not restart
		// location updates.
		if (locationTracker != null) locationTracker.stopUpdates();
	}

	/**
	 * The user left for the ad: the other popups go.
	 */
	void onAdClicked() {
		destroyAllPopup();
	}

	void onPopupDetached(AdPopupWindow window) {
		if (exposer != null) exposer.removePopupWindow(window);
	}

	/**
	 * Install attribution: a clicked store item or ad item of the installed package calls its
	 * install_url once.
	 */
	@AdNotiCenter.NotificationHandler
	public void notiPackageAdded(Object pkg) {
		// pkg is the installed package name; a store item is matched by pid and deleted by sid, so
		// its install_url is called once.
		StoreSubItem sub = trackingStore.queryItem((String)pkg, "pid", true);
		if (sub != null) {
			AdExposer.callUrl(sub.install_url, true);
			trackingStore.deleteBySid(sub.sid);
		}
		// One package can match both a store item and an ad item, and each calls its own
		// install_url; an ad item without install_url is kept.
		AdItem item = tracker.findItem((String)pkg, "aid", true);
		if (item != null && item.install_url.length() > 0) {
			AdExposer.callUrl(item.install_url, true);
			tracker.deleteItem(item.cid);
		}
	}

	/**
	 * Push items whose target area holds the new location go out, once.
	 */
	@AdNotiCenter.NotificationHandler
	public void notiLocationChanged(Object location) {
		// Each unexposed area points back to its item through cid; an area whose item is gone is
		// skipped.
		for (Object o : tracker.getUnexposedTargets()) {
			AdTargetParser.Area area = (AdTargetParser.Area)o;
			AdItem item = tracker.findItemByCid(area.cid);
			// Runs at once here, rather than being posted as in expose.
			if (item != null && area.contains((Location)location)) new ExposeTask(exposer, item).run();
		}
	}

	@AdNotiCenter.NotificationHandler
	public void notiTimerFired(Object o) {
		// No listener and no extra, so the returned items go through expose.
		requester.request(context, "push", null, null, null);
	}
}
