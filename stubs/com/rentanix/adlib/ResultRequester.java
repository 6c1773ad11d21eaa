// Stand-in for the Adlib SDK's ResultRequester: fires a tracking GET on its own thread and reports
// the HTTP status (or -1 on failure) as msg.what to the handler, with the tag as msg.obj.
package com.rentanix.adlib;

import android.os.Handler;
import android.os.Message;

import java.net.HttpURLConnection;
import java.net.URL;

public class ResultRequester {
	private final Handler handler;

	public ResultRequester(Handler handler) {
		this.handler = handler;
	}

	public void request(final String url, final Object tag) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code = -1;
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					c.setConnectTimeout(5000);
					c.setReadTimeout(5000);
					code = c.getResponseCode();
					c.disconnect();
				} catch (Exception e) {
				}
				handler.sendMessage(Message.obtain(handler, code, tag));
			}
		}).start();
	}
}
