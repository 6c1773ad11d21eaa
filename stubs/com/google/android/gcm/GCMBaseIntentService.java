// Stand-in for the GCM client helper's GCMBaseIntentService (gcm.jar; not served by any registry,
// and GCM itself is shut down): an IntentService that hands each delivered intent to the
// subclass's callbacks — a message to onMessage, a registration result to onRegistered,
// onUnregistered or onError.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	public static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		if (ACTION_MESSAGE.equals(intent.getAction())) {
			onMessage(this, intent);
		} else if (ACTION_REGISTRATION.equals(intent.getAction())) {
			String error = intent.getStringExtra("error");
			String unregistered = intent.getStringExtra("unregistered");
			String regId = intent.getStringExtra("registration_id");
			if (error != null)
				onError(this, error);
			else if (unregistered != null)
				onUnregistered(this, unregistered);
			else if (regId != null)
				onRegistered(this, regId);
		}
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);
}
