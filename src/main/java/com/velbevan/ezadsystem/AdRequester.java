package com.velbevan.ezadsystem;

import android.content.Context;

import com.bralatix.util.Util;
import com.velbevan.ezadsystem.util.AdUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Talks to the ad server: a form POST of cmd and the app's parameters to Common.getServerURL()
 * on a worker thread, the JSON reply back on the main thread (null when it failed).
 */
final class AdRequester {
	interface OnResponseListener {
		void onResponse(JSONObject json);
	}

	/**
	 * An update_info item: asks the user to update the app from its store page.
	 */
	static class UpdateInfo {
		final String taskKey;
		final String message;

		UpdateInfo(AdItem item) {
			taskKey = item.task_key;
			message = item.desc;
		}
	}

	private final Context context;

	AdRequester(Context context) {
		this.context = context;
	}

	/**
	 * Call on the main thread. Outside the available locales nothing is sent and the answer is null.
	 */
	void send(String cmd, ArrayList params, final OnResponseListener listener) {
		AdManager m = AdManager.instance();
		if (!m.isAvailableLocale(Locale.getDefault())) {
			listener.onResponse(null);
			return;
		}
		final ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
		data.add(new BasicNameValuePair("cmd", cmd));
		data.add(new BasicNameValuePair("app", context.getPackageName()));
		data.add(new BasicNameValuePair("cid", "" + m.cid));
		data.add(new BasicNameValuePair("device_id", AdUtil.getDeviceId(context)));
		data.add(new BasicNameValuePair("locale", Locale.getDefault().toString()));
		data.add(new BasicNameValuePair("sdk_version", Common.SDK_VERSION));
		data.add(new BasicNameValuePair("test", m.testMode ? "1" : "0"));
		data.addAll(m.requestData);
		if (params != null) data.addAll(params);
		final String url = Common.getServerURL();
		Util.callAsync(new Util.AsyncDelegate() {
			@Override
			public Object run() {
				try {
					return new JSONObject(Util.postHttp(url, data, 10 * 1000, Common.descSDK()));
				} catch (Throwable e) {
					return null;
				}
			}

			@Override
			public void result(Object json) {
				try {
					listener.onResponse((JSONObject)json);
				} catch (Exception e) {
					Common.log(e);
				}
			}
		});
	}

	/**
	 * Asks for ad items: they are stored, then go to extra's list_listener (at extra's position)
	 * or are shown; listener hears whether any came.
	 */
	void request(Context context, String cmd, ArrayList params, final OnResultListener listener, final Map extra) {
		send(cmd, params, new OnResponseListener() {
			@Override
			public void onResponse(JSONObject json) {
				ArrayList items = json == null ? new ArrayList() : AdManager.instance().getTracker().insertFromJson(json);
				Object list = extra == null ? null : extra.get("list_listener");
				int position = extra == null || extra.get("position") == null ? 0 : (Integer)extra.get("position");
				if (list instanceof AdListAdapter.OnAdListResultListener) {
					if (!items.isEmpty()) ((AdListAdapter.OnAdListResultListener)list).onResult(items, position);
				} else if (list instanceof AdExpandableListAdapter.OnAdListResultListener) {
					if (!items.isEmpty()) ((AdExpandableListAdapter.OnAdListResultListener)list).onResult(items, position);
				} else {
					AdManager.instance().expose(items);
				}
				if (listener != null) listener.onResult(!items.isEmpty(), null);
			}
		});
	}
}
