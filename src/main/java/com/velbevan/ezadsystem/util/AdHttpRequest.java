package com.velbevan.ezadsystem.util;

import com.bralatix.util.HttpRequest;
import com.loopj.android.http.RequestParams;
import com.velbevan.ezadsystem.AdManager;

/**
 * HttpRequest without a Context argument: it takes the ad system's context. An empty URL is
 * never sent.
 */
public final class AdHttpRequest {
	private final HttpRequest request;

	public AdHttpRequest(String identifier, String url, RequestParams params, HttpRequest.HttpRequestDelegate delegate, Object userInfo) {
		request = url == null || url.length() == 0 ? null
				: new HttpRequest(AdManager.getInstance().getContext(), identifier, url, params, delegate, userInfo);
	}

	public void start() {
		if (request != null)
			request.start();
	}
}
