package com.velbevan.ezadsystem;

import android.content.Context;

/**
 * The ad system's singleton behind EzAdSystem. getInstance() needs no Context, so setters work
 * before create.
 */
public final class AdManager {
	private static final AdManager INSTANCE = new AdManager();

	public static AdManager getInstance() {
		return INSTANCE;
	}

	static AdManager instance() {
		return INSTANCE;
	}

	private Context context;
	private AdDatabase tracker;
	private StoreDatabaseHelper trackingStore;

	void create(Context ctx) {
		if (context != null) return;
		context = ctx.getApplicationContext();
		tracker = new AdDatabase(context);
		trackingStore = new StoreDatabaseHelper(context);
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Ad items by cid, with their click and exposure marks.
	 */
	AdDatabase getTracker() {
		return tracker;
	}

	AdDatabase getClickDatabase() {
		return tracker;
	}

	/**
	 * Store items by sid, whose install_url is called once their app is installed.
	 */
	StoreDatabaseHelper getTrackingStore() {
		return trackingStore;
	}
}
