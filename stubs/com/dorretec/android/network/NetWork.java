// Stand-in for the video-ad SDK's NetWork: tells whether a data connection is up.
package com.dorretec.android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWork {
	private final Context context;

	public NetWork(Context context) {
		this.context = context;
	}

	public boolean IsNetWorkConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
