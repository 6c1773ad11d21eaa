// Stand-in for the Adlib SDK's NonLeakingWebView: a WebView that holds the application context, not
// the activity, so an ad page does not keep its activity alive.
package com.rentanix.adlib;

import android.content.Context;
import android.webkit.WebView;

public class NonLeakingWebView extends WebView {
	public NonLeakingWebView(Context context) {
		super(context.getApplicationContext());
	}
}
